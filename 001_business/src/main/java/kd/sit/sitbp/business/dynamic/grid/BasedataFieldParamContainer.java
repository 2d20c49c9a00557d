/*
 * Describes a column that refers to a basedata entity, named by baseEntityId. The runtime property
 * is a BasedataProp whose complex type is read from the entity metadata cache. It carries a
 * companion LongProp named "<key>_id" that holds the referenced id, and both properties are
 * registered on the entity type. The designer field it builds is a BasedataField with the display
 * property, view-detail flag, display style and edit style held here.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hr.hbp.common.util.HRStringUtils;

public class BasedataFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = -6420678770227225735L;
    /**
     * Entity number that is looked up in EntityMetadataCache and given to the designer field. The
     * entity it names must load as a BasedataEntityType, or the casts in setPropProperty and
     * createBaseDataProp throw ClassCastException.
     */
    private String baseEntityId;

    /**
     * The defaults are: detail view enabled, the entity's "name" property shown, and style 0 for
     * both display style and edit style.
     */
    private boolean viewDetail = true;

    private String displayProp = "name";


    private int displayStyle = 0 ;

    private int basedataEditStyle = 0 ;
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public boolean isViewDetail() {
        return viewDetail;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }

    @Override
    <T extends DynamicProperty> T createProp() {

        return (T) createBaseDataProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        // Sets the same linkage as createBaseDataProp again on the given prop, but with a new
        // LongProp whose dbIgnore is copied from that prop. This replaces any id prop that was set
        // earlier.
        BasedataProp basedataProp = (BasedataProp)  prop;
        BasedataEntityType dataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(getBaseEntityId());
        basedataProp.setComplexType(dataEntityType);
        LongProp longProp = new LongProp();
        // For example, the key "emp" gives the id property "emp_id".
        longProp.setName( getOrGenKey() + "_id");
        longProp.setDbIgnore(prop.isDbIgnore());
        basedataProp.setRefIdProp(longProp);
        basedataProp.setRefIdPropName(longProp.getName());
        basedataProp.setBaseEntityId(dataEntityType.getName());
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        //向实体类型注册属性
        BasedataProp basedataProp = (BasedataProp)  prop;
        // The complex property is registered first, followed by its id property. The cast to
        // LongProp relies on both builders setting a LongProp as refIdProp.
        entityType.registerComplexProperty(basedataProp);
        entityType.registerSimpleProperty((LongProp) basedataProp.getRefIdProp());
    }

    @Override
    <T extends Field> T createField() {
        BasedataField field = new BasedataField();
        // An empty or null displayProp leaves the field's own display default in place.
        if (HRStringUtils.isNotEmpty(getDisplayProp())) {
            field.setDisplayProp(getDisplayProp());
        }
        return (T) field;
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        super.setFieldProperties(field);
        BasedataField basedataField = (BasedataField) field;
        basedataField.setBaseEntityNumber(getBaseEntityId());
        basedataField.setEntityMetadata(getEntityMetadata());
        basedataField.setViewDetail(isViewDetail());
        basedataField.setDisplayStyle(getDisplayStyle());
        basedataField.setBasedataEditStyle(getBasedataEditStyle());
    }

    private BasedataProp createBaseDataProp() {
        // Builds the property in a single pass. The base entity's type goes into setComplexType,
        // and the id LongProp is named "<key>_id" and set as both the ref id prop and its name.
        // The property takes the key from getOrGenKey and the dbIgnore flag of this container.
        BasedataEntityType dataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(getBaseEntityId());
        BasedataProp baseDataIdProp = new BasedataProp();
        baseDataIdProp.setComplexType(dataEntityType);
        LongProp longProp = new LongProp();
        longProp.setName( getOrGenKey() + "_id");
        baseDataIdProp.setRefIdProp(longProp);
        baseDataIdProp.setRefIdPropName(longProp.getName());
        baseDataIdProp.setBaseEntityId(dataEntityType.getName());
        baseDataIdProp.setDisplayProp(displayProp);
        baseDataIdProp.setName(getOrGenKey());
        baseDataIdProp.setDbIgnore( isDbIgnore() );
        return baseDataIdProp;
    }

}
