/*
 * Undo of lock, sharing the lock fields; the given record's result sets lockstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 撤销锁定
 */
public class TaxTaskGuideLockRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideLockRollbackHandler INSTANCE = new TaxTaskGuideLockRollbackHandler();

    private TaxTaskGuideLockRollbackHandler() {
        super("lockoprecord", "lockstatus");
    }
}
