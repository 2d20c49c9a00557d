/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DynamicObject: a record of a DynamicObjectType holding its values in memory; dotted paths through references, "<field>_id" companions of basedata fields (the referenced record is read from the store on first use), typed getters with the platform's conversions, live entry collections. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState(this);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /**
     * In this stub the primary key is always read from the property named "id". The platform reads
     * whichever property the entity type declares as its primary key.
     */
    public Object getPkValue() {
        return get("id");
    }

    // 先按属性名取值，再按 "a.b.c" 路径穿过引用取值；路径上引用为空时返回 null
    public Object get(String name) {
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop != null) {
            return get(prop);
        }
        BasedataProp owner = refOwner(name);
        if (owner != null) {
            return refId(owner);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        // A name the type does not define returns whatever set() stored under it, or null. The
        // platform's DynamicObject raises an error for a property its type does not have.
        return values.get(name);
    }

    public Object get(IDataEntityProperty prop) {
        String name = prop.getName();
        if (prop instanceof BasedataProp) {
            return ref((BasedataProp) prop);
        }
        BasedataProp owner = refOwner(name);
        if (owner != null) {
            return refId(owner);
        }
        if (!values.containsKey(name)) {
            values.put(name, defaultValue(prop));
        }
        return values.get(name);
    }

    @SuppressWarnings("unchecked")
    public void set(String name, Object value) {
        IDataEntityProperty prop = type.getProperties().get(name);
        BasedataProp owner = prop instanceof BasedataProp ? (BasedataProp) prop : refOwner(name);
        if (owner != null) {
            setRef(owner, value);
        } else if (prop == null) {
            // Unknown names are accepted and kept in the value map without a bizChanged mark. The
            // platform rejects setting a property the type does not define.
            values.put(name, value);
        } else if (prop instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = (DynamicObjectCollection) get(prop);
            if (value != rows) {
                rows.clear();
                if (value != null) {
                    rows.addAll((Collection<DynamicObject>) value);
                }
            }
        } else {
            Object old = values.get(name);
            Object converted = convert(prop, value);
            values.put(name, converted);
            if (!Objects.equals(old, converted)) {
                state.setBizChanged(prop.getOrdinal(), true);
            }
        }
    }

    public String getString(String name) {
        return str(get(name));
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? (Date) value : null;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(str(value));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : new DynamicObjectCollection();
    }

    // 基础资料：引用对象缓存在属性名下，id 存在伴随属性 "<field>_id" 下；引用未载入时按 id 从存储中读取
    private DynamicObject ref(BasedataProp prop) {
        DynamicObject ref = (DynamicObject) values.get(prop.getName());
        Object id = values.get(prop.getRefIdPropName());
        if (ref == null && id != null) {
            ref = DataStore.load(prop.getBaseEntityId(), id);
            values.put(prop.getName(), ref);
        }
        return ref;
    }

    private Object refId(BasedataProp prop) {
        DynamicObject ref = (DynamicObject) values.get(prop.getName());
        if (ref != null) {
            return ref.getPkValue();
        }
        Object id = values.get(prop.getRefIdPropName());
        return id == null ? Long.valueOf(0L) : id;
    }

    private void setRef(BasedataProp prop, Object value) {
        Object oldId = refId(prop);
        if (value instanceof DynamicObject) {
            values.put(prop.getName(), value);
            values.put(prop.getRefIdPropName(), ((DynamicObject) value).getPkValue());
        } else {
            values.put(prop.getName(), null);
            values.put(prop.getRefIdPropName(), value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value);
        }
        // 有 id 伴随属性时只标记它，没有时标记属性本身
        if (!Objects.equals(oldId, refId(prop))) {
            IDataEntityProperty idProp = type.getProperties().get(prop.getRefIdPropName());
            if (idProp != null) {
                state.setBizChanged(idProp.getOrdinal(), true);
            } else if (type.getProperties().get(prop.getName()) == prop) {
                state.setBizChanged(prop.getOrdinal(), true);
            }
        }
    }

    private BasedataProp refOwner(String name) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof BasedataProp && name.equals(((BasedataProp) prop).getRefIdPropName())) {
                return (BasedataProp) prop;
            }
        }
        return null;
    }

    private Object defaultValue(IDataEntityProperty prop) {
        if (prop instanceof DynamicCollectionProperty) {
            return new DynamicObjectCollection(((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType());
        }
        if (prop instanceof DecimalProp && ((DecimalProp) prop).isEnableNull()) {
            return null;
        }
        Object def = ((DynamicProperty) prop).getDefaultValue();
        if (def != null) {
            return convert(prop, def);
        }
        Class<?> t = prop.getPropertyType();
        if (t == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (t == Long.class || t == long.class) {
            return 0L;
        } else if (t == Integer.class || t == int.class) {
            return 0;
        } else if (t == Boolean.class || t == boolean.class) {
            return Boolean.FALSE;
        } else if (t == String.class) {
            return "";
        } else if (t == ILocaleString.class) {
            return new LocaleString();
        }
        return null;
    }

    // 按属性的值类型转换：Integer -> BigDecimal、"1"/"true" -> Boolean、文本 -> 多语言等
    @SuppressWarnings("unchecked")
    private static Object convert(IDataEntityProperty prop, Object value) {
        Class<?> t = prop.getPropertyType();
        if (value == null) {
            return null;
        } else if (t == BigDecimal.class) {
            return toBigDecimal(value);
        } else if (t == Long.class || t == long.class) {
            return toLong(value);
        } else if (t == Integer.class || t == int.class) {
            return (int) toLong(value);
        } else if (t == Boolean.class || t == boolean.class) {
            return toBoolean(value);
        } else if (t == String.class) {
            return str(value);
        } else if (t == ILocaleString.class && !(value instanceof ILocaleString)) {
            return value instanceof Map ? LocaleString.fromMap((Map<String, ?>) value) : new LocaleString(str(value));
        }
        return value;
    }

    private static String str(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        } else if (value instanceof DynamicObject) {
            return str(((DynamicObject) value).getPkValue());
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        BigDecimal number = toBigDecimal(value);
        return number == null ? 0L : number.longValue();
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("1".equals(str(value).trim()) || "true".equalsIgnoreCase(str(value).trim()));
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = str(value).trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }
}
