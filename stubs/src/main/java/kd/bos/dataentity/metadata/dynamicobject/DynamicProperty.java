/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: the base of every property class (name, column alias, caption, ordinal, default value, must-input flag, feature bits, value class). */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.IFieldHandle;

public class DynamicProperty implements IDataEntityProperty, IFieldHandle {
    private String name;
    private String alias;
    private LocaleString displayName;
    private int ordinal;
    private boolean dbIgnore;
    private Object defaultValue;
    // 必录标记：由项目的 ReflectUtils 按字段名 "mustInput" 反射写入
    private boolean mustInput;
    // 字段特性位（见 Features）
    private long features;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    @Override
    public long getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(long features) {
        this.features = features;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Unless a subclass overrides it, every property in this stub reports Object.
     * DynamicObject.convert therefore stores values for such properties, including flat query
     * columns, unconverted. The platform's properties report their declared value class.
     */
    @Override
    public Class<?> getPropertyType() {
        return Object.class;
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }

    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }
}
