/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.BasedataProp: a basedata (reference) field; the record holds the referenced record and its id under the "<name>_id" companion. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;

public class BasedataProp extends DynamicComplexProperty {
    private String baseEntityId;
    private String displayProp;
    private String refIdPropName;
    private DynamicSimpleProperty refIdProp;

    public String getBaseEntityId() {
        if (baseEntityId == null && super.getComplexType() != null) {
            return super.getComplexType().getName();
        }
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    // 未设置时按基础资料编码从元数据注册表中取，注册晚于引用方也可
    @Override
    public DynamicObjectType getComplexType() {
        if (super.getComplexType() == null && baseEntityId != null) {
            try {
                return EntityMetadataCache.getDataEntityType(baseEntityId);
            } catch (KDBizException e) {
                return null;
            }
        }
        return super.getComplexType();
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getRefIdPropName() {
        if (refIdPropName != null) {
            return refIdPropName;
        }
        return refIdProp != null ? refIdProp.getName() : getName() + "_id";
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }
}
