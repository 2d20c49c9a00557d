/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.MulBasedataProp: a multi-select basedata field; its rows hold "fbasedataid" (the record) and "fbasedataid_id" (its id). Not a BasedataProp. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {
    private String baseEntityId;
    private String displayProp;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
