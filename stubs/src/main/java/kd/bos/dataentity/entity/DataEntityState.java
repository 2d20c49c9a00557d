/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DataEntityState: whether a record came from the store, and its business-changed flags indexed by property ordinal. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DataEntityState {
    private final DynamicObject owner;
    private final BitSet bizChanged = new BitSet();
    private boolean fromDatabase;
    private boolean dirty;

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /**
     * Here the dirty flag is only stored and nothing reads it. On the platform, setDirty(true) is
     * what forces a save to write every property.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        DataEntityPropertyCollection properties = owner.getDataEntityType().getProperties();
        List<IDataEntityProperty> changed = new ArrayList<>();
        for (int i = bizChanged.nextSetBit(0); i >= 0 && i < properties.size(); i = bizChanged.nextSetBit(i + 1)) {
            changed.add(properties.get(i));
        }
        return changed;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }
}
