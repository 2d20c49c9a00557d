/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.businessfield.MulBasedataField: a design-time multi-select basedata field naming its referenced entity. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field<MulBasedataProp> {
    private String baseEntityId;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
