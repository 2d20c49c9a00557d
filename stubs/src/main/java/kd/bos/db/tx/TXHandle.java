/* Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TXHandle: one opened transaction scope; markRollback() then close() undoes the store changes of the transaction it belongs to, unless that was committed. */
package kd.bos.db.tx;

import kd.bos.db.DataStore;

public class TXHandle implements AutoCloseable {
    // 所属事务：新开事务时为自身，加入外层事务时为外层的所属事务
    private final TXHandle owner;
    private boolean rollback;
    private boolean committed;
    private boolean closed;

    TXHandle(TXHandle owner) {
        this.owner = owner == null ? this : owner;
        if (this.owner == this) {
            DataStore.beginTx();
        }
    }

    TXHandle owner() {
        return owner;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    public void commit() {
        if (owner == this) {
            committed = true;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.closed(this);
        if (owner == this) {
            DataStore.endTx(rollback && !committed);
        }
    }
}
