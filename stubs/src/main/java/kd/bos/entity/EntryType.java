/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntryType: the row type of an entry; rows have "id" and "seq". */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.IntegerProp;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
        IntegerProp seq = new IntegerProp();
        seq.setName("seq");
        seq.setAlias("seq");
        registerSimpleProperty(seq);
    }

    public DynamicProperty getSeqProperty() {
        return getProperty("seq");
    }
}
