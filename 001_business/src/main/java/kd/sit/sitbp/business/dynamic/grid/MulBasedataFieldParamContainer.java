/*
 * Builds the runtime property and the designer field for a multi-select base-data column that is
 * added to an entry dynamically. setPropProperty gives the collection property an item type named
 * by getOrGenKey(), holding a long id property (fbasedataid_id) and a base-data reference property
 * (fbasedataid) that points back to that id by name. The base-data reference is typed from the
 * entity metadata found under baseEntityId. So baseEntityId, and displayProp if "name" is not
 * wanted, must be set before these builder methods run.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * <p>{@link EntryParamContainer}动态专用字段对象,
 * 对应元素模型的{@link MulBasedataProp}和{@link MulBasedataField}
 * </p>
 */
public class MulBasedataFieldParamContainer extends FieldParamContainer{
    private static final long serialVersionUID = -4623046728618920179L;
    /**
     * 核心动态属性 fbasedataid
     */
    public static final String BASEDATAID_KEY   = "fbasedataid";
    /**
     * 核心动态属性 fbasedataid_id
     */
    public static final String BASEDATAID_ID_KEY   = "fbasedataid_id";
    /**
     * 基础资料显示属性 默认 name
     */
    private String displayProp = "name";
    /**
     * 基础资料主实体
     */
    private String baseEntityId;

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    <T extends DynamicProperty> T createProp() {
        // Unchecked cast: a caller that binds T to anything other than MulBasedataProp or a
        // supertype gets a ClassCastException.
        return (T)new MulBasedataProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {

        MulBasedataProp mulBasedataProp = (MulBasedataProp)prop;
        //创建Grid类型实体或组别名称
        DynamicObjectType dynamicObjectType = new DynamicObjectType(this.getOrGenKey());
        //fbasedataid_id属性
        LongProp simpleLongProp = this.createSimpleLongProp(BASEDATAID_ID_KEY);
        //fbasedataid属性
        BasedataProp baseDataProp = createBaseDataProp();
        //是否是数据库字段
        simpleLongProp.setDbIgnore(mulBasedataProp.isDbIgnore());
        // This overwrites the true that createBaseDataProp set, so both sub-properties end up with
        // the collection property's dbIgnore flag.
        baseDataProp.setDbIgnore(mulBasedataProp.isDbIgnore());
        //关联的基础资料的实体标识
        mulBasedataProp.setBaseEntityId(this.getBaseEntityId());
        //进行关联
        mulBasedataProp.setItemType(dynamicObjectType);
        mulBasedataProp.setDisplayProp(displayProp);

        //绑定属性集合
        dynamicObjectType.getProperties().add(simpleLongProp);
        // The id property goes in first, then the reference property that names it through
        // setRefIdPropName.
        dynamicObjectType.getProperties().add(baseDataProp);
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        // The prop must be the MulBasedataProp made by createProp, so it is registered as a
        // collection property rather than a simple one.
        entityType.registerCollectionProperty((MulBasedataProp)prop);
    }

    @Override
    <T extends Field> T createField() {
        return (T)new MulBasedataField();
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        // The base class settings are applied first, then the base-data entity id and entity
        // metadata specific to a multi-select field.
        super.setFieldProperties(field);
        MulBasedataField mulBasedataField = ((MulBasedataField) field);

        mulBasedataField.setBaseEntityId(this.getBaseEntityId());
        mulBasedataField.setEntityMetadata(this.getEntityMetadata());
    }

    private LongProp createSimpleLongProp(String specialKey) {
        LongProp longProp = new LongProp();
        longProp.setName(specialKey);
        return longProp;
    }

    private BasedataProp createBaseDataProp() {
        // The lookup uses baseEntityId, so it must be set beforehand. The returned type's own
        // name, not the raw id string, becomes this property's base entity id.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(this.getBaseEntityId());
        BasedataProp fBaseDataIdProp = new BasedataProp();
        fBaseDataIdProp.setComplexType(dataEntityType);
        //关联基础资料ID属性
        fBaseDataIdProp.setRefIdPropName(BASEDATAID_ID_KEY);
        fBaseDataIdProp.setBaseEntityId(dataEntityType.getName());
        //最终将基础资料映射处理
        fBaseDataIdProp.setName(BASEDATAID_KEY);
        //true:表示不需要进行获取数据库字段.反之亦然
        fBaseDataIdProp.setDbIgnore(true);
        return fBaseDataIdProp;
    }
}
