/* Part of the stand-in for the Kingdee Cosmic platform, no platform class of this name: the in-memory record store (entity number -> pk -> record) behind BusinessDataServiceHelper, QueryServiceHelper, SaveServiceHelper, DeleteServiceHelper and HRBaseServiceHelper, with the undo journals of TX. Records are kept as private copies holding basedata references as ids; loads return fresh copies typed by the registered entity types. */
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    // 每个线程的事务撤销日志栈：实体 -> 主键 -> 事务内首次改动前的记录（null 表示原先没有）
    private static final ThreadLocal<Deque<Map<String, Map<Object, DynamicObject>>>> JOURNALS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private DataStore() {
    }

    // 测试隔离用：清空全部记录
    public static synchronized void clear() {
        TABLES.clear();
    }

    // 保存（新增或覆盖）：空主键与分录行主键由 IDService 分配，分录行序号为空时按行次补齐
    public static synchronized void save(DynamicObject record) {
        assignIds(record);
        write(record.getDataEntityType().getName(), key(record.getPkValue()), copy(record, record.getDataEntityType()));
        record.getDataEntityState().setFromDatabase(true);
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        DynamicObject stored = table == null ? null : table.get(key(pk));
        return stored == null ? null : copy(stored, typeOf(entity, stored));
    }

    // 按过滤条件（null 为全部）查询，实体未注册且无记录时报错
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        if (table == null) {
            EntityMetadataCache.getDataEntityType(entity);
            return result;
        }
        for (DynamicObject stored : table.values()) {
            DynamicObject record = copy(stored, typeOf(entity, stored));
            if (matches(record, filters)) {
                result.add(record);
            }
        }
        return result;
    }

    public static synchronized int delete(String entity, Object[] pks) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        int count = 0;
        for (Object pk : pks) {
            if (table != null && table.containsKey(key(pk))) {
                write(entity, key(pk), null);
                count++;
            }
        }
        return count;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject record : query(entity, filters)) {
            pks.add(record.getPkValue());
        }
        return delete(entity, pks.toArray());
    }

    // 平铺查询行：列名即所选字段（可含路径与 "分录.字段"），基础资料列取 id，多语言列取当前语言文本；选了分录字段时每个分录行一行
    public static DynamicObjectCollection flatten(String entity, String selectFields, List<DynamicObject> records) {
        List<String> columns = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                columns.add(field.trim());
                DynamicSimpleProperty column = new DynamicSimpleProperty();
                column.setName(field.trim());
                rowType.getProperties().add(column);
            }
        }
        String entry = null;
        for (String column : columns) {
            int dot = column.indexOf('.');
            if (entry == null && dot > 0 && !records.isEmpty()
                    && records.get(0).getDataEntityType().getProperties().get(column.substring(0, dot)) instanceof EntryProp) {
                entry = column.substring(0, dot);
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : records) {
            List<DynamicObject> entryRows = entry == null ? Collections.<DynamicObject>emptyList() : record.getDynamicObjectCollection(entry);
            if (entryRows.isEmpty()) {
                rows.add(flatRow(rowType, columns, record, entry, null));
            }
            for (DynamicObject entryRow : entryRows) {
                rows.add(flatRow(rowType, columns, record, entry, entryRow));
            }
        }
        return rows;
    }

    // 排序："字段 [asc|desc], ..."
    public static void sort(List<DynamicObject> records, String orderBy) {
        Comparator<DynamicObject> order = null;
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> next = (x, y) -> compareKeys(sortKey(x.get(words[0])), sortKey(y.get(words[0])));
            next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            records.sort(order);
        }
    }

    public static void beginTx() {
        JOURNALS.get().push(new HashMap<>());
    }

    public static synchronized void endTx(boolean rollback) {
        Map<String, Map<Object, DynamicObject>> journal = JOURNALS.get().pop();
        if (!rollback) {
            return;
        }
        for (Map.Entry<String, Map<Object, DynamicObject>> entity : journal.entrySet()) {
            Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entity.getKey(), k -> new LinkedHashMap<>());
            for (Map.Entry<Object, DynamicObject> old : entity.getValue().entrySet()) {
                if (old.getValue() == null) {
                    table.remove(old.getKey());
                } else {
                    table.put(old.getKey(), old.getValue());
                }
            }
        }
    }

    private static void write(String entity, Object key, DynamicObject record) {
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        Map<String, Map<Object, DynamicObject>> journal = JOURNALS.get().peek();
        if (journal != null) {
            Map<Object, DynamicObject> undo = journal.computeIfAbsent(entity, k -> new HashMap<>());
            if (!undo.containsKey(key)) {
                undo.put(key, table.get(key));
            }
        }
        if (record == null) {
            table.remove(key);
        } else {
            table.put(key, record);
        }
    }

    private static boolean matches(DynamicObject record, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(record)) {
                return false;
            }
        }
        return true;
    }

    private static DynamicObjectType typeOf(String entity, DynamicObject stored) {
        try {
            return EntityMetadataCache.getDataEntityType(entity);
        } catch (KDBizException e) {
            return stored.getDataEntityType();
        }
    }

    // 主键归一：数值与数字文本为 Long，其余为文本；空值、0、空串为 null
    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        Object key = pk instanceof Number ? Long.valueOf(((Number) pk).longValue()) : pk == null ? null : String.valueOf(pk).trim();
        if (key instanceof String) {
            try {
                key = Long.valueOf((String) key);
            } catch (NumberFormatException e) {
                return ((String) key).isEmpty() ? null : key;
            }
        }
        return Long.valueOf(0L).equals(key) ? null : key;
    }

    private static void assignIds(DynamicObject record) {
        DataEntityPropertyCollection props = record.getDataEntityType().getProperties();
        if (props.containsKey("id") && key(record.getPkValue()) == null) {
            record.set("id", IDService.get().genLongIds(1)[0]);
        }
        for (IDataEntityProperty prop : props) {
            if (prop instanceof EntryProp) {
                int seq = 1;
                for (DynamicObject row : record.getDynamicObjectCollection(prop.getName())) {
                    assignIds(row);
                    if (row.getDataEntityType().getProperties().containsKey("seq") && row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    // 按目标类型的属性名复制；基础资料只复制 id（读取时再按 id 解析引用），分录行深复制
    private static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject dst = new DynamicObject(type);
        DataEntityPropertyCollection srcProps = src.getDataEntityType().getProperties();
        for (IDataEntityProperty prop : type.getProperties()) {
            String name = prop.getName();
            if (!srcProps.containsKey(name)) {
                continue;
            }
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectType rowType = ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(name);
                for (DynamicObject row : src.getDynamicObjectCollection(name)) {
                    rows.add(copy(row, rowType));
                }
            } else if (prop instanceof BasedataProp) {
                String idName = ((BasedataProp) prop).getRefIdPropName();
                dst.set(idName, src.get(idName));
            } else {
                dst.set(name, copyValue(src.get(name)));
            }
        }
        settle(dst);
        return dst;
    }

    private static Object copyValue(Object value) {
        if (value instanceof ILocaleString) {
            return LocaleString.fromMap((ILocaleString) value);
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    // 存储中出来的记录：来自数据库、无业务变更标记
    private static void settle(DynamicObject record) {
        DataEntityState state = record.getDataEntityState();
        for (IDataEntityProperty prop : state.getBizChangedProperties()) {
            state.setBizChanged(prop.getOrdinal(), false);
        }
        state.setFromDatabase(true);
    }

    private static DynamicObject flatRow(DynamicObjectType rowType, List<String> columns, DynamicObject record, String entry, DynamicObject entryRow) {
        DynamicObject row = new DynamicObject(rowType);
        for (String column : columns) {
            boolean inEntry = entry != null && column.startsWith(entry + ".");
            DynamicObject source = inEntry ? entryRow : record;
            row.set(column, source == null ? null : flatValue(source, inEntry ? column.substring(entry.length() + 1) : column));
        }
        settle(row);
        return row;
    }

    private static Object flatValue(DynamicObject source, String path) {
        Object value = source.get(path);
        if (value == null || value instanceof DynamicObject) {
            Object id = source.get(path + "_id");
            if (id != null) {
                return id;
            }
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof DynamicObjectCollection ? null : value;
    }

    private static Object sortKey(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareKeys(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
