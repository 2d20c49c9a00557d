/*
 * Runs a metadata-driven query on one entity and returns each matching record as an ordered map of
 * field values, with entry (child collection) rows nested as lists of maps. The comma-separated
 * field list is first grouped by owner: fields whose first dotted segment names an entry property
 * go to that entry, and everything else goes to the main entity under the entity name. Each group
 * is then checked against its metadata type, which also builds the select clause. The per-group
 * field descriptors are the state shared by validation and result mapping: they decide which
 * fields are selected and how each value is read back.
 */
package kd.sit.sitbp.business.helper.field;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 业务数据查询帮助类
 **/
public class GetEntityDataHelper {

    private static final Log log = LogFactory.getLog(GetEntityDataHelper.class);

    /**
     * Only static helpers live here, so instances are never created.
     */
    private GetEntityDataHelper(){}

    /**
     * 获取实体对象数据映射结果
     *
     * @param entityName   实体对象标识
     * @param selectFields 要查询的字段，可以选择查询基础字段、也可以选择查询分录，基础字段示例：number,name,id; 分录示例：phoneentry.phone,phoneentry.phoneid.id; 参考值：dueresult.payamt
     * @param filter       过滤器
     * @param orderBys     排序字段，为空时不排序
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>> 获取实体对象数据映射结果 <br />
     * 基础字段说明（如果不存在，返回值中没有对应的key): <br />
     * key为字段key、value为设置的类型的值，基础字段6类，分别进行以下处理：<br />
     * LONG：getLong, INTEGER：getInt, BOOLEAN：getBoolean, LOCAL_DATE：getDate, STRING：getString, BIG_DECIMAL：getBigDecimal; 其他类型使用get <br />
     * 基础资料字段未指定子字段时按id返回 <br />
     * 分录数据以分录key为key、分录行数据列表为value <br />
     */
    public static List<Map<String, Object>> getEntityData(String entityName, String selectFields, QFilter filter, String orderBys) {
        // Strips whitespace so that "number, name" yields the same keys as "number,name".
        selectFields = StringUtils.trimAllWhitespace(selectFields);
        // An empty entity name, an empty field list or a null filter returns an empty list without
        // querying.
        boolean isInvalid = HRStringUtils.isEmpty(entityName) || HRStringUtils.isEmpty(selectFields) || filter == null;
        if (isInvalid) {
            log.info("GetEntityDataHelper.getEntityData: PARAMS_INVALID, entityName is {}, selectFields is {}, filter is {}", entityName, selectFields, filter == null ? "null" : filter.toString());
            return new ArrayList<>(0);
        }
        String[] fields = selectFields.split(",");
        // A LinkedHashSet removes repeated field names but keeps the caller's order. For example,
        // "number,name,number" becomes [number, name].
        Set<String> queryFields = Sets.newLinkedHashSet(Arrays.asList(fields));
        // 1.获取实体中分录类属性的key
        DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(entityName).getProperties();
        // Only EntryProp properties count as entries. Their names are the keys that groupField
        // uses to decide whether a dotted field belongs to an entry.
        Set<String> entityProperties = properties.stream().filter(property -> property instanceof EntryProp).map(IDataEntityProperty::getName).collect(Collectors.toSet());
        // 2.对查询字段进行归类，分录字段按分录key分组，其余字段归入主实体
        Map<String, List<String>> fieldGroupMap = groupField(queryFields, entityProperties, entityName);
        // 3.过滤非法字段, 获取查询字段(select)
        Map<String, Map<String, FieldPropertyDTO>> resultFieldMap = new HashMap<>(fieldGroupMap.size());
        // Also fills resultFieldMap, which is read again when mapping rows, so this step must
        // finish before the query.
        StringJoiner selectProperties = filterInvalidProperties(fieldGroupMap, entityName, resultFieldMap);
        // If no requested field survives validation, there is nothing to select, and the query is
        // skipped.
        if (selectProperties.length() == 0) {
            log.info("GetEntityDataHelper.getEntityData: SQL_SELECT_FIELD_INVALID, selectProperties is {}.", selectProperties.toString());
            return new ArrayList<>(0);
        }
        // 4.查询
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        // With no orderBys, the query runs unsorted.
        DynamicObject[] entityInfoDys = HRStringUtils.isNotEmpty(orderBys) ? helper.query(selectProperties.toString(), filter.toArray(), orderBys)
            : helper.query(selectProperties.toString(), filter.toArray());
        List<Map<String, Object>> results = new ArrayList<>(entityInfoDys.length);
        if (ArrayUtils.isEmpty(entityInfoDys)) {
            return results;
        }

        // 5.设置结果集
        for (DynamicObject entityInfoDy : entityInfoDys) {
            // 5.1.设置主数据
            Map<String, Object> resultData = new LinkedHashMap<>(16);
            // When only entry fields were requested, there is no main group, and setResultMap adds
            // nothing here.
            setResultMap(resultData, resultFieldMap.get(entityName), entityInfoDy);
            // 5.2.设置分录
            for (String entityProperty : entityProperties) {
                Map<String, FieldPropertyDTO> fieldPropertyDTOMap = resultFieldMap.get(entityProperty);
                setEntryEntityData(entityInfoDy, entityProperty, fieldPropertyDTOMap, resultData);
            }
            // A record that produced no values at all is left out of the results.
            if (!resultData.isEmpty()) {
                results.add(resultData);
            }
        }
        return results;
    }

    /**
     * 分录数据设置
     *
     * @param entityInfoDy     实体对象
     * @param entityProperty   分录key
     * @param fieldPropertyDTOMap   分录字段属性
     * @param resultData       结果数据集，以分录key为key、分录行数据列表为value
     */
    private static void setEntryEntityData(DynamicObject entityInfoDy,
                                           String entityProperty,
                                           Map<String, FieldPropertyDTO> fieldPropertyDTOMap,
                                           Map<String, Object> resultData) {
        // Returns early when the entry had no requested fields or this record has no rows for it.
        // In that case the entry key is absent from the record's map, rather than mapped to an
        // empty list.
        if (CollectionUtils.isEmpty(fieldPropertyDTOMap) || entityInfoDy.getDynamicObjectCollection(entityProperty).isEmpty()) {
            return;
        }
        DynamicObjectCollection entryEntity = entityInfoDy.getDynamicObjectCollection(entityProperty);
        // The row list is stored under the entry key, so each entry appears at most once per
        // record.
        List<Map<String, Object>> entryEntityList = (List<Map<String, Object>>)resultData.computeIfAbsent(entityProperty, key -> new ArrayList<>(entryEntity.size()));
        for (DynamicObject entryEntityDy : entryEntity) {
            Map<String, Object> entityData = new LinkedHashMap <>(entryEntity.size());
            setResultMap(entityData, fieldPropertyDTOMap, entryEntityDy);
            // Rows that yield no values are not added to the list.
            if (!CollectionUtils.isEmpty(entityData)) {
                entryEntityList.add(entityData);
            }
        }
    }

    /**
     * 根据fieldGroup 分组过滤非法字段
     *
     * @param fieldGroupMap  分组Key到字段Key列表的映射
     * @param entityName     实体对象标识
     * @param resultFieldMap 输出：分组Key到有效字段属性的映射
     * @return {@link StringJoiner} 查询字段
     */
    private static StringJoiner filterInvalidProperties(Map<String, List<String>> fieldGroupMap, String entityName, Map<String, Map<String, FieldPropertyDTO>> resultFieldMap) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        StringJoiner selectFields = new StringJoiner(",");
        for (Map.Entry<String, List<String>> fieldGroupEntry : fieldGroupMap.entrySet()) {
            // Groups keyed by the entity name hold main-entity fields. Every other key is an entry
            // name taken from groupField.
            boolean isMainInfo = HRStringUtils.equals(entityName, fieldGroupEntry.getKey());
            List<String> tmpFields = fieldGroupEntry.getValue();
            if (tmpFields != null && !tmpFields.isEmpty()) {
                DynamicObjectType dynamicObjectType = dataEntityType;
                if (!isMainInfo) {
                    // The key came from the EntryProp name set, so this cast matches. Entry fields
                    // are validated against the entry's row type, not the main type.
                    EntryProp iDataEntityProperty = (EntryProp) dataEntityType.getProperties().get(fieldGroupEntry.getKey());
                    dynamicObjectType = iDataEntityProperty.getDynamicCollectionItemPropertyType();
                }
                List<FieldPropertyDTO> fieldPropertyDTOS = SpecialFieldTypeHelper.filterInvalidProperties(dynamicObjectType, new LinkedHashSet<>(tmpFields));
                // Keeps only descriptors marked valid, keyed by the requested field text. If two
                // descriptors share a key, the first one wins.
                Map<String, FieldPropertyDTO> fieldAndFieldPropertyDTOMap = fieldPropertyDTOS.stream().filter(FieldPropertyDTO::isValidField).collect(Collectors.toMap(FieldPropertyDTO::getSrcFieldKey, fieldPropertyDTO -> fieldPropertyDTO, (oldVal, newVal) -> oldVal));
                Map<String, FieldPropertyDTO> tmpFieldAndFieldPropertyDTOMap = resultFieldMap.computeIfAbsent(fieldGroupEntry.getKey(), key -> new LinkedHashMap<>(tmpFields.size()));
                // Iterating the requested list keeps the caller's order. Fields with no valid
                // descriptor are silently dropped.
                for (String tmpField : tmpFields) {
                    FieldPropertyDTO fieldPropertyDTO = fieldAndFieldPropertyDTOMap.get(tmpField);
                    if (fieldPropertyDTO == null) {
                        continue;
                    }
                    // Entry fields that are not of base type are prefixed with the entry name. For
                    // example, group "phoneentry" with field "phone" selects "phoneentry.phone".
                    // Main fields and base-type entry fields are selected by their field key
                    // alone.
                    String tmpSelectProp = !isMainInfo && !fieldPropertyDTO.isBaseType() ? fieldGroupEntry.getKey() + "." +  fieldPropertyDTO.getFieldKey() : fieldPropertyDTO.getFieldKey();
                    selectFields.add(tmpSelectProp);
                    // Stores the descriptor under the original field text. setResultMap later
                    // reads these descriptors to pull values from each row.
                    tmpFieldAndFieldPropertyDTOMap.put(tmpField, fieldPropertyDTO);
                }
            }
        }
        return selectFields;
    }

    /**
     * field 分组
     *
     * @param queryFields      查询字段
     * @param entityProperties 分录key集合
     * @param entityName       实体对象标识
     * @return {@link Map}<{@link String}, {@link List}<{@link String}>>
     */
    private static Map<String, List<String>> groupField(Set<String> queryFields, Set<String> entityProperties, String entityName) {
        // fieldGroupMap： key -》 分组Key  字段Key => value
        Map<String, List<String>> fieldGroupMap = new LinkedHashMap<>(16);
        for (String queryField : queryFields) {
            if (HRStringUtils.isEmpty(queryField)) {
                continue;
            }
            // String.split drops trailing empty strings, so "." gives an empty array and ".x"
            // gives ["", "x"]. Both are skipped below.
            String[] split = queryField.split("\\.");
            if (split.length <= 0 || HRStringUtils.isEmpty(split[0])) {
                continue;
            }
            // A field without a dot goes to the main group even if it names an entry, and so does
            // a dotted field whose first segment is not an entry. For example, "phoneentry" alone
            // is validated as a main field, while "phoneentry.phone" goes to the "phoneentry"
            // group as "phone".
            if (!entityProperties.contains(split[0]) || split.length <= 1) {
                fieldGroupMap.computeIfAbsent(entityName, (key) -> new ArrayList<>(10)).add(queryField);
            } else {
                getEntryEntitySelectFields(fieldGroupMap, split);
            }
        }
        return fieldGroupMap;
    }

    /**
     * Rejoins everything after the entry name as the field path. Any empty inner segment, as in
     * "phoneentry..phone", drops the whole field. A trailing dot is harmless, because split has
     * already removed the trailing empty string.
     */
    private static void getEntryEntitySelectFields(Map<String, List<String>> fieldGroupMap, String[] split) {
        StringJoiner tmpSj = new StringJoiner(".");
        for (int i = 1; i < split.length; i++) {
            if (HRStringUtils.isEmpty(split[i])) {
                return;
            }
            tmpSj.add(split[i]);
        }
        fieldGroupMap.computeIfAbsent(split[0], (key) -> new ArrayList<>(10)).add(tmpSj.toString());
    }

    /**
     * Each value is read through its descriptor and stored under the descriptor's field key, with
     * null values kept as keys. If two descriptors share a field key, the later one overwrites the
     * earlier.
     */
    private static void setResultMap(Map<String, Object> data, Map<String, FieldPropertyDTO> fieldPropertyDTOMap, DynamicObject infoDy) {
        if (fieldPropertyDTOMap != null && fieldPropertyDTOMap.size() > 0) {
            for (Map.Entry<String, FieldPropertyDTO> fieldPropertyDTOEntry : fieldPropertyDTOMap.entrySet()) {
                FieldPropertyDTO fieldPropertyDTO = fieldPropertyDTOEntry.getValue();
                if (fieldPropertyDTO != null) {
                    Object value = fieldPropertyDTO.getData(infoDy);
                    data.put(fieldPropertyDTO.getFieldKey(), value);
                }
            }
        }
    }
}
