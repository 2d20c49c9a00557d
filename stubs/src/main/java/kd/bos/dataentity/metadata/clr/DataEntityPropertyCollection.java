/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection: the ordered properties of a type, looked up by name; a property's ordinal is its index here. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty prop : this) {
            if (name.equals(prop.getName())) {
                return prop;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    // 同名属性被替换，保留原位置
    @Override
    public boolean add(IDataEntityProperty prop) {
        IDataEntityProperty old = get(prop.getName());
        int index = old == null ? size() : indexOf(old);
        if (prop instanceof DynamicProperty) {
            ((DynamicProperty) prop).setOrdinal(index);
        }
        if (old == null) {
            return super.add(prop);
        }
        set(index, prop);
        return true;
    }
}
