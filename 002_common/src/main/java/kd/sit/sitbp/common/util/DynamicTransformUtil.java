/*
 * Flattens platform DynamicObject data packages into plain maps and builds comma-separated field
 * lists for queries. The filtered paths merge the caller's ignore keys with a fixed list of system
 * field names through getIgnoreSet. The per-object conversions all funnel into the four-argument
 * getPropMap, which turns locale strings into their current-locale value and expands each
 * referenced object into name_id, name_number and name_name entries. getDynamicPropString reads
 * entity metadata and caches the joined field list per entity and ignore set in a shared
 * concurrent map. Failures are logged and rethrown as KDBizException with a localized message.
 */
package kd.sit.sitbp.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description DynamicObject 转Map工具类
 */
public class DynamicTransformUtil {

    private static final Log LOGGER = LogFactory.getLog(DynamicTransformUtil.class);
    /**
     * Cache from entity name plus sorted ignore set to the joined field list, shared across
     * threads; entries are only added in this class, so a key keeps the list computed on its first
     * successful lookup.
     */
    private static final Map<String, String> ENTITY_SELECT_PROP_MAP = new ConcurrentHashMap(16);
    /**
     * System field names left out of every filtered conversion and field list; as an Arrays.asList
     * view it is fixed-size, so getIgnoreSet copies it rather than adding to it.
     */
    private static final List<String> IGNORE_SYS_LIST = Arrays.asList("multilanguagetext", "masterid", "vid",
            "sourcevid", "changebsed", "brfd", "changedescription", "hisversion",
            "initstatus", "initbatch", "initdatasource");

    /**
     * 获取动态实体的字段拼接,过滤系统字段
     * @param entityName 实体
     * @return 拼接字符串
     */
    public static String getDynamicPropString(String entityName){
        // Even with no extra keys the result is filtered by the system field list, because
        // getIgnoreSet always adds it.
        return getDynamicPropString(entityName, null);
    }

    /**
     * 获取动态实体的字段拼接
     * @param entityName 实体
     * @param ignoreKey 过滤字段key
     * @return 拼接字符串
     */
    public static String getDynamicPropString(String entityName, Set<String> ignoreKey){
        Set<String> ignore = getIgnoreSet(ignoreKey);
        // TreeSet sorts the keys, so the same ignore set in any order yields one cache key; entity
        // "a" with only the system list gives "a[brfd, changebsed, changedescription, hisversion,
        // initbatch, ...]".
        String cacheKey = entityName + new TreeSet<>(ignore);
        String propString = ENTITY_SELECT_PROP_MAP.get(cacheKey);
        // An empty cached string counts as a miss, so the list is rebuilt.
        if (!HRStringUtils.isEmpty(propString)) {
            return propString;
        }
        try {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            if (null != dataEntityType) {
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                List<String> propList = new ArrayList<>(properties.size());
                for (IDataEntityProperty property : dataEntityType.getProperties()) {
                    // A property is kept only if its name passes checkFields and it has a
                    // non-empty alias; properties without an alias never reach the list.
                    if (checkFields(property.getName(), ignore)
                            && !HRStringUtils.isEmpty(property.getAlias())) {
                        propList.add(property.getName());
                    }
                }
                propString = String.join(",", propList);
                // Only a successful metadata lookup is cached; when the entity type is null
                // nothing is stored and the next call looks it up again.
                ENTITY_SELECT_PROP_MAP.put(cacheKey, propString);
            }
        } catch (Exception ex) {
            LOGGER.error("getDynamicPropString entitName:{} error:{}", entityName, ex);
            throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("获取属性失败。", "DynamicTransformUtil_1", "sit-sitbp-common")));
        }
        // Falls back to "id" only when the entity type was not found; an entity whose properties
        // are all filtered out yields an empty string instead.
        return propString == null ? "id" : propString;
    }

    /**
     * DynamicObject转Map
     * @param dy 数据包
     * @return 转码后Map
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject dy){
        return dynamicObjectToMap(dy, null, null);
    }

    /**
     * DynamicObject转Map
     * @param dy 数据包
     * @param ignoreKey 需要过滤的字段
     * @param needKeys 需要保留的字段
     * @return 转码后Map
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject dy, Set<String> ignoreKey, List<String> needKeys) {
        // Filters the system field list plus ignoreKey and, when needKeys is non-null, keeps only
        // those output keys.
        return getPropMap(dy, ignoreKey, needKeys);
    }

    /**
     * DynamicObject列表转Map
     * @param dynamicObjects 数据包列表
     * @return Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> dynamicObjectsToMap(List<DynamicObject> dynamicObjects) {
        // Merges every object in the list into one flat map, unlike dynamicListToMap which yields
        // one map per object, and applies no ignore set.
        Map<String, Object> resultMap = new HashMap<>(16);
        try {
            dynamicObjects.forEach(dynamicObject -> {
                DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
                properties.forEach(property -> {
                    // The first object to supply a property wins: a name already present, or
                    // present as name_id from a referenced object, is skipped for later objects;
                    // if the first object's org references id 5 and the second's id 7, org_id
                    // stays 5.
                    if (!resultMap.containsKey(property.getName()) && !resultMap.containsKey(property.getName() + "_id")) {
                        Object propObj = dynamicObject.get(property);
                        Object mapValue = propObj instanceof ILocaleString ? ((ILocaleString) propObj).getLocaleValue() : propObj;
                        if (propObj instanceof DynamicObject) {
                            DynamicObject propObjDy = (DynamicObject) propObj;
                            // A referenced object is stored as its id plus number and name when
                            // its type has those properties, never under the bare property name.
                            resultMap.put(property.getName() + "_id", propObjDy.get("id"));
                            DataEntityPropertyCollection props = propObjDy.getDataEntityType().getProperties();
                            if (props.containsKey("number")) {
                                resultMap.put(property.getName() + "_number", propObjDy.get("number"));
                            }
                            if (props.containsKey("name")) {
                                resultMap.put(property.getName() + "_name", propObjDy.get("name") instanceof ILocaleString ? propObjDy.getLocaleString("name").getLocaleValue() : propObjDy.get("name"));
                            }

                        } else {
                            resultMap.put(property.getName(), mapValue);
                        }
                    }
                });
            });
            return resultMap;
        } catch (Exception ex) {
            // A null list or a failing get surfaces here and is rethrown as KDBizException.
            LOGGER.error("transform dynamicObjectsToMap", ex);
            throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("返回结果失败。", "DynamicTransformUtil_2", "sit-sitbp-common")));
        }
    }

    /**
     * DynamicObject 列表转Map列表(过滤系统字段)
     * @param dyList DynamicObject 列表
     * @return Map列表(过滤系统字段)
     */
    public static List<Map<String, Object>> dynamicListToMap(List<DynamicObject> dyList) {
        return dynamicListToMap(dyList, null, true);
    }

    /**
     * DynamicObject 列表转Map列表(过滤系统字段)
     * @param dyList DynamicObject 列表
     * @param ignoreKey 需要过滤的字段
     * @return Map列表(过滤系统字段)
     */
    public static List<Map<String, Object>> dynamicListToMap(List<DynamicObject> dyList, Set<String> ignoreKey) {
        return dynamicListToMap(dyList, ignoreKey, true);
    }

    /**
     * 获取所有属性
     * @param dyList 数据列表
     * @return 对象转码
     */
    public static List<Map<String, Object>> dynamicAllPropListToMap(List<DynamicObject> dyList) {
        // Passes isIgnore false, so system fields are kept as well.
        return dynamicListToMap(dyList, null, false);
    }

    /**
     * DynamicObject 列表转Map列表
     * @param dyList DynamicObject 列表
     * @param ignoreKey 需要过滤的字段
     * @param isIgnore 是否过滤系统字段
     * @return Map列表
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> dynamicListToMap(List<DynamicObject> dyList, Set<String> ignoreKey, boolean isIgnore) {
        // A null or empty list returns an immutable empty list, so callers must not add to it.
        if (null != dyList && dyList.size() != 0) {
            List<Map<String, Object>> resultList = new ArrayList<>(dyList.size());
            try {
                dyList.forEach(dynamicObject -> {
                    Map<String, Object> dyMap = getPropMap(dynamicObject, ignoreKey, isIgnore, null);
                    // Objects producing an empty map, such as a null element for which getPropMap
                    // returns an empty map, are dropped, so the result can be shorter than the
                    // input.
                    if (!dyMap.isEmpty()) {
                        resultList.add(dyMap);
                    }
                });
                return resultList;
            } catch (Exception ex) {
                LOGGER.error("transform dynamicListToMap", ex);
                throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("转换失败。", "DynamicTransformUtil_3", "sit-sitbp-common")));
            }
        }
        return Collections.emptyList();
    }

    /**
     * DynamicObject 列表转Map列表(取第一条数据的实体属性)
     * @param dyList DynamicObject 列表
     * @return Map列表
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> dynamicListToDyMap(List<DynamicObject> dyList){
        if (null != dyList && dyList.size() != 0) {
            List<Map<String, Object>> resultList = new ArrayList<>(dyList.size());
            try {
                // Properties come from the first element only and are applied to every element, so
                // the list is expected to hold objects of one entity type.
                IDataEntityType dataEntityType = dyList.get(0).getDataEntityType();
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                dyList.forEach(dynamicObject -> {
                    Map<String, Object> resultMap;
                    try {
                        // HashMap gives no key order, unlike getPropMap's LinkedHashMap;
                        // references are stored as the DynamicObject itself, with no
                        // _id/_number/_name expansion and no ignore filtering.
                        resultMap = new HashMap<>(properties.size());
                        for(IDataEntityProperty property : properties) {
                            Object propObj = dynamicObject.get(property);
                            Object mapValue = propObj instanceof ILocaleString ? ((ILocaleString)propObj).getLocaleValue() : propObj;
                            resultMap.put(property.getName(), mapValue);
                        }
                    } catch (Exception ex) {
                        LOGGER.error("getPropMap property", ex);
                        // This inner KDBizException is caught by the outer catch and wrapped again
                        // with the conversion message.
                        throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("获取属性失败。", "DynamicTransformUtil_1", "sit-sitbp-common")));
                    }
                    resultList.add(resultMap);
                });
                return resultList;
            } catch (Exception ex) {
                LOGGER.error("transform dynamicListToDyMap", ex);
                throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("转换失败。", "DynamicTransformUtil_3", "sit-sitbp-common")));
            }
        }
        return Collections.emptyList();
    }

    /**
     * DynamicObject 转 Map
     * @param dy DynamicObject
     * @param ignoreKey 需要过滤的字段
     * @param needKeys 需要保留的字段
     * @return Map
     */
    private static Map<String, Object> getPropMap(DynamicObject dy, Set<String> ignoreKey, List<String> needKeys) {
        return getPropMap(dy, ignoreKey, true, needKeys);
    }

    /**
     * 获取Map
     * @param dy DynamicObject
     * @return Map
     */

    private static Map<String, Object> getPropMap(DynamicObject dy) {
        return getPropMap(dy, null,false, null);
    }

    /**
     * DynamicObject 转 Map
     * @param dy DynamicObject
     * @param ignoreKey 需要过滤的字段
     * @param isIgnore 是否过滤系统字段
     * @param needKeys 需要保留的字段
     * @return Map
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getPropMap(DynamicObject dy, Set<String> ignoreKey, boolean isIgnore, List<String> needKeys) {
        Map<String, Object> resultMap;
        if (dy == null) {
            return Collections.emptyMap();
        }
        // The ignore set is built even when isIgnore is false, but only consulted when it is true.
        Set<String> ignore = getIgnoreSet(ignoreKey);
        try {
            IDataEntityType dataEntityType = dy.getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            // LinkedHashMap keeps the entity's property order in the output.
            resultMap = new LinkedHashMap<>(properties.size());
            for(IDataEntityProperty property : properties) {
                // Ignore keys match the raw property name, so ignoring "org" drops org_id,
                // org_number and org_name together.
                if (isIgnore && ignore.contains(property.getName())) {
                    continue;
                }
                Object propObj = dy.get(property);
                String mkey = property.getName();
                Object mapValue = propObj instanceof ILocaleString ? ((ILocaleString)propObj).getLocaleValue() : propObj;
                if (propObj instanceof DynamicObject) {
                    DynamicObject propObjDy = (DynamicObject)propObj;
                    // needKeys filters on the derived keys: to keep a reference property "org" the
                    // list must name "org_id", "org_number" or "org_name", not "org".
                    putResultMap(needKeys, resultMap, mkey + "_id", propObjDy.get("id"));
                    DataEntityPropertyCollection props = propObjDy.getDataEntityType().getProperties();
                    if (props.containsKey("number")) {
                        putResultMap(needKeys, resultMap, mkey + "_number", propObjDy.get("number"));
                    }
                    if (props.containsKey("name")) {
                        // When name is a multilingual value the current-locale text is stored,
                        // otherwise the raw value.
                        putResultMap(needKeys, resultMap, mkey + "_name", propObjDy.get("name") instanceof ILocaleString ? propObjDy.getLocaleString("name").getLocaleValue() : propObjDy.get("name"));
                    }
                } else {
                    putResultMap(needKeys, resultMap, mkey, mapValue);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("getPropMap property", ex);
            throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("获取属性失败。", "DynamicTransformUtil_1", "sit-sitbp-common")));
        }
        return resultMap;
    }

    /**
     * 保留字段进入Map
     * @param needKeys 保留字段
     * @param resultMap 字段Map
     * @param mkey 当前字段
     * @param mapValue 字段值
     */
    private static void putResultMap(List<String> needKeys, Map<String, Object> resultMap, String mkey, Object mapValue) {
        // A null needKeys keeps every key, while an empty list keeps none.
        if(needKeys == null || needKeys.contains(mkey)) {
            resultMap.put(mkey, mapValue);
        }
    }

    /**
     * 获取过滤Set
     * @param ignoreKey 需要过滤的字段
     * @return 合并字段Set(过滤的字段Set + 系统字段Set)
     */
    private static Set<String> getIgnoreSet(Set<String> ignoreKey) {
        // Returns a new mutable set on every path, so the caller's set is not changed; a null or
        // empty argument yields just the system list.
        if(null == ignoreKey || ignoreKey.isEmpty()) {
            ignoreKey = new HashSet<>(IGNORE_SYS_LIST);
        }else {
            ignoreKey = new HashSet<>(ignoreKey);
            ignoreKey.addAll(IGNORE_SYS_LIST);
        }
        return ignoreKey;
    }

    /**
     * 判断当前字段是否在不需要集合内(需要过滤)
     * @param propName 当前字段
     * @param ignoreSet 不需要的集合
     * @return true为可用字段，反之false
     */
    private static boolean checkFields(String propName,  Set<String> ignoreSet) {
        // True for names that are non-null, not in the ignore set, not ending in "_id" and not
        // "multilanguagetext"; "org_id" is rejected even if not ignored.
        return propName != null && !ignoreSet.contains(propName) && !propName.endsWith("_id") && !"multilanguagetext".equals(propName);
    }

    /**
     * 获取基础资料字段得到String类型的NAME、NUMBER、ID
     * @param mapKey key
     * @param baseData 基础资料数据
     * @param map 结果
     */
    public static void setBaseData(String mapKey, DynamicObject baseData, Map<String, Object> map){
        // A null baseData leaves the map unchanged.
        if (null != baseData) {
            DataEntityPropertyCollection properties = baseData.getDataEntityType().getProperties();
            // Unlike the expansion in getPropMap, the name goes under mapKey itself rather than
            // mapKey_name and is read as a String.
            if (null != properties.get("name")) {
                map.put(mapKey, baseData.getString("name"));
            }
            if (null != properties.get("number")) {
                map.put(mapKey+"_number", baseData.getString("number"));
            }
            // The id entry is written whether or not name and number exist, read with getLong.
            map.put(mapKey+"_id", baseData.getLong("id"));
        }
    }
}
