/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntityType: the type of an entity or of an entry level; properties are registered on it. addProp/addMulBasedata/addEntry are set-up entry points for declaring entity types. */
package kd.bos.entity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;

public class EntityType extends DynamicObjectType {
    private EntityType parent;

    public EntityType(String name) {
        super(name);
        LongProp id = new LongProp();
        id.setName("id");
        id.setAlias("id");
        registerSimpleProperty(id);
    }

    public EntityType getParent() {
        return parent;
    }

    // 大文本字段同时带一个 "<name>_tag" 文本伴随属性
    public void registerSimpleProperty(DynamicSimpleProperty prop) {
        getProperties().add(prop);
        if (prop instanceof LargeTextProp && !getProperties().containsKey(prop.getName() + "_tag")) {
            TextProp tag = new TextProp();
            tag.setName(prop.getName() + "_tag");
            tag.setDbIgnore(prop.isDbIgnore());
            getProperties().add(tag);
        }
    }

    // 基础资料字段同时带一个 "<name>_id" 长整型伴随属性（已注册的不重复添加）
    public void registerComplexProperty(DynamicComplexProperty prop) {
        getProperties().add(prop);
        if (prop instanceof BasedataProp && !getProperties().containsKey(((BasedataProp) prop).getRefIdPropName())) {
            BasedataProp ref = (BasedataProp) prop;
            LongProp id = new LongProp();
            id.setName(ref.getRefIdPropName());
            id.setDbIgnore(ref.isDbIgnore());
            if (ref.getRefIdProp() == null) {
                ref.setRefIdProp(id);
            }
            getProperties().add(id);
        }
    }

    public void registerCollectionProperty(DynamicCollectionProperty prop) {
        getProperties().add(prop);
    }

    // 本层字段：不含主键、分录序号、分录属性及基础资料/大文本的伴随属性
    public Map<String, IDataEntityProperty> getFields() {
        Set<String> skip = new HashSet<>();
        skip.add("id");
        if (this instanceof EntryType) {
            skip.add("seq");
        }
        for (IDataEntityProperty prop : getProperties()) {
            if (prop instanceof BasedataProp) {
                skip.add(((BasedataProp) prop).getRefIdPropName());
            } else if (prop instanceof LargeTextProp) {
                skip.add(prop.getName() + "_tag");
            }
        }
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty prop : getProperties()) {
            if (!skip.contains(prop.getName()) && !(prop instanceof EntryProp)) {
                fields.put(prop.getName(), prop);
            }
        }
        return fields;
    }

    // 声明实体用：命名、设标题与列别名并按属性种类注册，返回该属性以便继续设置
    public <T extends DynamicProperty> T addProp(String name, T prop) {
        prop.setName(name);
        if (prop.getDisplayName() == null) {
            prop.setDisplayName(new LocaleString(name));
        }
        if (prop instanceof DynamicCollectionProperty) {
            registerCollectionProperty((DynamicCollectionProperty) prop);
            return prop;
        }
        if (prop.getAlias() == null) {
            prop.setAlias(name);
        }
        if (prop instanceof DynamicComplexProperty) {
            registerComplexProperty((DynamicComplexProperty) prop);
        } else {
            registerSimpleProperty((DynamicSimpleProperty) prop);
        }
        return prop;
    }

    // 声明多选基础资料字段：行类型含 "fbasedataid"（基础资料）与 "fbasedataid_id"
    public MulBasedataProp addMulBasedata(String name, String baseEntityId) {
        DynamicObjectType rowType = new DynamicObjectType(name);
        LongProp id = new LongProp();
        id.setName("fbasedataid_id");
        rowType.getProperties().add(id);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        ref.setRefIdPropName("fbasedataid_id");
        rowType.getProperties().add(ref);
        MulBasedataProp prop = new MulBasedataProp();
        prop.setBaseEntityId(baseEntityId);
        prop.setItemType(rowType);
        return addProp(name, prop);
    }

    // 声明分录：在单据头上得到 EntryType，在分录上得到 SubEntryType（子分录）
    public EntryType addEntry(String name) {
        boolean sub = this instanceof EntryType;
        EntryType type = sub ? new SubEntryType(name) : new EntryType(name);
        ((EntityType) type).parent = this;
        EntryProp prop = sub ? new SubEntryProp() : new EntryProp();
        prop.setItemType(type);
        addProp(name, prop);
        return type;
    }
}
