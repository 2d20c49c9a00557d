/*
 * Reads the metadata of a MainEntityType to list its entity keys, field names and property
 * objects, and builds comma-separated select strings from them. It also copies one data object
 * into another, possibly of a different entity. transferDynamicObject gathers all metadata from
 * the target type and copies header fields through setFieldValue. It then clears and rebuilds each
 * first-level entry collection with addNewEntryEntitys, and after that fills that entry's
 * sub-entry rows with addNewSubEntryEntitys. Multi-basedata values are cloned through
 * copyMulBaseDataField. fieldIsEqual compares one field of two objects with rules chosen by the
 * property type.
 */
package kd.sit.sitbp.business.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SITBaseDataHelper {
    private static final Log LOGGER = LogFactory.getLog(SITBaseDataHelper.class);

    /**
     * Every member is static, so the private constructor only blocks instantiation.
     */
    private SITBaseDataHelper(){}

    /**
     * Returns the keys from getAllEntities whose type is an EntryType, in that map's iteration
     * order.
     */
    public static List<String> getEntryEntitys (MainEntityType mainEntityType){
        List<String> entitys = new ArrayList<>();
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String,EntityType>> entries = entityTypeMap.entrySet().iterator();
        while (entries.hasNext()){
            Map.Entry<String,EntityType> entry = entries.next();
            // The second test drops sub-entries, so only first-level entries are listed;
            // transferDynamicObject fills these before their sub-entries.
            if (entry.getValue() instanceof EntryType  && !(entry.getValue() instanceof SubEntryType)){
                entitys.add(entry.getKey());
            }
        }
        return entitys;
    }

    /**
     * Groups each sub-entry key under its parent entity's name. For example, sub-entries "s1" and
     * "s2" under entry "e1" give {"e1": ["s1", "s2"]}. Entries without sub-entries get no key, so
     * callers test containsKey before reading the map.
     */
    public static Map<String,List<String>> getSubEntryEntitys (MainEntityType mainEntityType){
        Map<String,List<String>> subEntryEntityMap = new HashMap<>(16);
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String,EntityType>> entries = entityTypeMap.entrySet().iterator();
        while (entries.hasNext()){
            Map.Entry<String,EntityType> entry = entries.next();
            if (entry.getValue() instanceof SubEntryType){
                String entryEntity = entry.getValue().getParent().getName();
                String subEntryEntity = entry.getKey();
                List<String> subEntryentitys = subEntryEntityMap.get(entryEntity);
                // The list is created on the first sub-entry seen for a parent, and later
                // sub-entries of that parent are appended to it.
                if (subEntryentitys == null){
                    subEntryentitys = new ArrayList<>();
                    subEntryEntityMap.put(entryEntity,subEntryentitys);
                }
                subEntryentitys.add(subEntryEntity);
            }
        }
        return subEntryEntityMap;
    }

    /**
     * Lists every key of getAllEntities with no filtering by entity kind.
     */
    public static List<String> getAllEntitys (MainEntityType mainEntityType){
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String,EntityType>> entries = entityTypeMap.entrySet().iterator();
        List<String> entitys = new ArrayList<>(entityTypeMap.size());
        while (entries.hasNext()){
            Map.Entry<String,EntityType> entry = entries.next();
            entitys.add(entry.getKey());
        }
        return entitys;
    }

    /**
     * Maps each entity key to the names of the fields that entity returns from getFields; fields
     * are not merged across entities.
     */
    public static Map<String,List<String>> getEntityFieldsMap (MainEntityType mainEntityType){
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Map<String,List<String>> entityFieldsMap = new HashMap<>(entityTypeMap.size());
        for (Map.Entry<String,EntityType> entry : entityTypeMap.entrySet()){
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String,IDataEntityProperty> fieldsMap = entityType.getFields();
            List<String> fields = new ArrayList<>(fieldsMap.size());
            for (Map.Entry<String,IDataEntityProperty> fieldEntry : fieldsMap.entrySet()){
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty.getName());
            }
            entityFieldsMap.put(entity,fields);
        }
        return entityFieldsMap;
    }

    /**
     * Same grouping as getEntityFieldsMap, but it keeps the property objects, because the copy
     * code has to branch on MulBasedataProp and LargeTextProp.
     */
    public static Map<String,List<IDataEntityProperty>> getEntityPropertiesMap (MainEntityType mainEntityType){
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Map<String,List<IDataEntityProperty>> entityFieldsMap = new HashMap<>(entityTypeMap.size());
        for (Map.Entry<String,EntityType> entry : entityTypeMap.entrySet()){
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String,IDataEntityProperty> fieldsMap = entityType.getFields();
            List<IDataEntityProperty> fields = new ArrayList<>(fieldsMap.size());
            for (Map.Entry<String,IDataEntityProperty> fieldEntry : fieldsMap.entrySet()){
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty);
            }
            entityFieldsMap.put(entity,fields);
        }
        return entityFieldsMap;
    }

    /**
     * Starts from getAllFields and adds "entry.seqProperty" for each EntryType. For example, an
     * entry "e1" whose sequence property is "seq" adds "e1.seq". The parts are joined with commas,
     * so the result is null when there are no fields and no entries.
     */
    public static String getSelectProperties(MainEntityType mainEntityType){
        List<String> allFields = SITBaseDataHelper.getAllFields(mainEntityType);
        Map<String,EntityType> entityTypes = mainEntityType.getAllEntities();
        for (EntityType entityType : entityTypes.values()) {
            if (entityType instanceof EntryType) {
                allFields.add(entityType.getName()+"."+((EntryType) entityType).getSeqProperty().getName());
            }
        }
        return  join(allFields,",");
    }

    /**
     * Appends the separator after every element and then cuts the string at the last separator.
     * For example, ["a","b"] builds "a,b," and returns "a,b". An empty list returns null, not an
     * empty string.
     */
    private static String join(List<String> arr,String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : arr) {
            sb.append(obj).append(separator);
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.lastIndexOf(separator));
        }
        return null;
    }

    /**
     * Resolves the metadata through EntityMetadataCache by entity number and then builds the
     * string the same way as the MainEntityType overload.
     */
    public static String getSelectProperties(String entityNumber){
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return getSelectProperties(mainEntityType);
    }

    /**
     * Builds names from mainEntityType.getAllFields in a query form. A basedata property becomes
     * "name.id". A large-text property contributes both its own name and "name_tag". For example,
     * basedata "org" gives "org.id", and large text "remark" gives "remark" and "remark_tag".
     */
    public static List<String> getAllFields (MainEntityType mainEntityType){
        List<String> fields = new ArrayList<>();
        Map<String,IDataEntityProperty> fieldTypeMap = mainEntityType.getAllFields();
        Iterator<Map.Entry<String,IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        while (entries.hasNext()){
            Map.Entry<String,IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            //基础资料类型
            if (entityProperty instanceof BasedataProp){
                fields.add(entityProperty.getName()+".id");
            }else {
                fields.add(entityProperty.getName());
            }
            if (entityProperty instanceof LargeTextProp){
                fields.add(entityProperty.getName()+"_tag");
            }
        }
        return fields;
    }

    /**
     * Only the main type's own getFields are used, with plain names: no ".id" suffix and no "_tag"
     * companion.
     */
    public static List<String> getFields (MainEntityType mainEntityType){
        Map<String,IDataEntityProperty> fieldTypeMap = mainEntityType.getFields();
        Iterator<Map.Entry<String,IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        List<String> fields = new ArrayList<>(fieldTypeMap.size());
        while (entries.hasNext()){
            Map.Entry<String,IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty.getName());
        }
        return fields;
    }

    /**
     * Same set as getFields, but it returns the property objects in place of their names.
     */
    public static List<IDataEntityProperty> getEntityPropeties (MainEntityType mainEntityType){
        Map<String,IDataEntityProperty> fieldTypeMap = mainEntityType.getFields();
        Iterator<Map.Entry<String,IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        List<IDataEntityProperty> propeties = new ArrayList<>(fieldTypeMap.size());
        while (entries.hasNext()){
            Map.Entry<String,IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            propeties.add(entityProperty);
        }
        return propeties;
    }

    /**
     * Looks up entryEntity as a key of getAllEntities. An unknown key leaves type null, and the
     * getFields call then throws NullPointerException.
     */
    public static List<String> getEntityFields (MainEntityType mainEntityType,String entryEntity){
        EntityType type = mainEntityType.getAllEntities().get(entryEntity);
        Map<String,IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Map.Entry<String,IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<String> fields = new ArrayList<>(fieldsMap.size());
        while (entries.hasNext()){
            Map.Entry<String,IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty.getName());
        }
        return fields;
    }

    /**
     * Property-object form of getEntityFields; an unknown key fails the same way.
     */
    public static List<IDataEntityProperty> getEntityPropeties (MainEntityType mainEntityType,String entryEntity){
        EntityType type = mainEntityType.getAllEntities().get(entryEntity);
        Map<String,IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Map.Entry<String,IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<IDataEntityProperty> fields = new ArrayList<>(fieldsMap.size());
        while (entries.hasNext()){
            Map.Entry<String,IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty);
        }
        return fields;
    }

    /**
     * For each sub-entry of entryEntity and each source row i, copies that row's sub-entry rows
     * into target row i. Target row i must already exist, so this runs only after
     * addNewEntryEntitys has added one target row per source row in the same order. Sub-entry
     * fields come from fieldMaps under the sub-entry key. A missing key in subEntryEntityMap makes
     * entryEntityList null, so the caller checks containsKey first.
     */
    private  static void addNewSubEntryEntitys(Map<String,List<String>> subEntryEntityMap, Map<String,List<IDataEntityProperty>> fieldMaps,
                                        HRBaseServiceHelper serviceHelper, DynamicObject newDynamicObject, String entryEntity, DynamicObjectCollection coll){
        List<String> entryEntityList = subEntryEntityMap.get(entryEntity);
        for (String subEntry : entryEntityList){
            for (int i=0;i<coll.size();i++){
                DynamicObject dyObj = coll.get(i);
                DynamicObjectCollection subEntryEntityColl = dyObj.getDynamicObjectCollection(subEntry);
                // Source rows with no sub-rows are skipped, so the matching target row keeps its
                // sub-entry collection as it is.
                if (subEntryEntityColl == null || subEntryEntityColl.isEmpty()){
                    continue;
                }
                DynamicObjectCollection entryEntityColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
                // Index i points to the same parent row on both sides because the target rows were
                // appended in source order.
                DynamicObjectCollection subEntryEntityEmptyColl = entryEntityColl.get(i).getDynamicObjectCollection(subEntry);
                // Sequence numbers restart at 1 under each parent row. For example, a source row
                // with three sub-rows gives target sub-rows with seq 1, 2 and 3.
                int index = 1;
                for (DynamicObject entryDynamicObject : subEntryEntityColl){
                    DynamicObject newSubDynamicObject = generateEmptyEntryDynamicObject(newDynamicObject,subEntry);
                    List<IDataEntityProperty> subEntryFields = fieldMaps.get(subEntry);
                    for (IDataEntityProperty property : subEntryFields) {
                        String entryField = property.getName();
                        if (property instanceof MulBasedataProp){
                            copyMulBaseDataField(entryDynamicObject,newSubDynamicObject,entryField);
                        }else{
                            newSubDynamicObject.set(entryField, entryDynamicObject.get(entryField));
                        }
                        if (property instanceof LargeTextProp){
                            newSubDynamicObject.set(entryField+"_tag",entryDynamicObject.get(entryField+"_tag"));
                        }
                    }
                    newSubDynamicObject.set("seq",index);
                    subEntryEntityEmptyColl.add(newSubDynamicObject);
                    index++;
                }
            }
        }
    }

    /**
     * Creates a blank row of the named entity from dy's metadata. dy must carry a MainEntityType,
     * or the cast fails. The name must be a key of getAllEntities, or type is null and
     * createInstance throws.
     */
    private static DynamicObject generateEmptyEntryDynamicObject(DynamicObject dy,String entryEntity){
        MainEntityType mainType = (MainEntityType) dy.getDataEntityType();
        EntityType type = mainType.getAllEntities().get(entryEntity);
        return (DynamicObject) type.createInstance();
    }

    /**
     * Builds one new target row per source row. Each field of the target entry is copied by name:
     * multi-basedata through a clone, everything else by direct set, and large text also with its
     * "_tag" value. Rows are numbered 1..n in source order and appended, so the caller clears the
     * target collection first.
     */
    private static void addNewEntryEntitys(HRBaseServiceHelper serviceHelper,DynamicObject newDynamicObject,String entryEntity,List<IDataEntityProperty> entryFields,DynamicObjectCollection coll){
        DynamicObjectCollection newColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
        int index = 1;
        for (DynamicObject entryDynamicObject : coll){
            DynamicObject newEntryDy = generateEmptyEntryDynamicObject(newDynamicObject,entryEntity);
            for (IDataEntityProperty property : entryFields) {
                String entryField = property.getName();
                if (property instanceof MulBasedataProp){
                    copyMulBaseDataField(entryDynamicObject,newEntryDy,entryField);
                }else{
                    newEntryDy.set(entryField, entryDynamicObject.get(entryField));
                }
                if (property instanceof LargeTextProp){
                    newEntryDy.set(entryField+"_tag",entryDynamicObject.get(entryField+"_tag"));
                }
            }
            // "seq" is set here and not copied from the source, so the numbers stay consecutive
            // from 1 in the target whatever the source held.
            newEntryDy.set("seq",index);
            newColl.add(newEntryDy);
            index++;
        }
    }

    /**
     * Fills a fresh collection with clones of each source item and marks each clone dirty. It then
     * replaces the target field with that collection, so source and target do not share row
     * objects. An empty source collection leaves the target field set to an empty collection.
     */
    public static void copyMulBaseDataField(DynamicObject oldDynamicObject,DynamicObject newDynamicObject,String mulBaseDataField){
        DynamicObjectCollection newMulBasedataColl = new DynamicObjectCollection();
        DynamicObjectCollection mulBasedataColl = oldDynamicObject.getDynamicObjectCollection(mulBaseDataField);
        for (DynamicObject mulBasedataDy : mulBasedataColl){
            DynamicObject copyDynObj = (DynamicObject) OrmUtils.clone(mulBasedataDy, false, true);
            copyDynObj.getDataEntityState().setDirty(true);
            newMulBasedataColl.add(copyDynObj);
        }
        newDynamicObject.set(mulBaseDataField,newMulBasedataColl);
    }

    /**
     * Builds a blank object of entityName and uses its fieldName collection. For each id it adds a
     * row whose "fbasedataid" is a blank mulBasedataEntity object with only "id" set, so no other
     * properties of the referenced data are loaded. An empty id list returns the empty collection.
     */
    public static DynamicObjectCollection getMulBaseDataDyColl(String entityName,List<Long >fieldValueIds,String fieldName,String mulBasedataEntity){
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject dyObj = helper.generateEmptyDynamicObject();
        DynamicObjectCollection dyColl = dyObj.getDynamicObjectCollection(fieldName);
        DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
        for (int i=0; i<fieldValueIds.size();i++){
            DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
            DynamicObject personDy = helper.generateEmptyDynamicObject(mulBasedataEntity);
            personDy.set("id", fieldValueIds.get(i));
            mulBasedataDy.set("fbasedataid",personDy);
            dyColl.add(mulBasedataDy);
        }
        return dyColl;
    }

    public static void setMulBaseDataFieldValue(DynamicObject dynamicObject, String mulBaseDataField, List<Long> baseDataIds){
        // 设置中间表
        MulBasedataProp mulBasedataProp = (MulBasedataProp) dynamicObject.getDataEntityType().getProperties().get(mulBaseDataField);
        //多基础资料字段的容器
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();

        // 中间表的基础资料字段
        BasedataProp basedataProp =  (BasedataProp)subEntityType.getProperties().get("fbasedataid");

        // This is the field's live collection. Clearing it makes the id list replace the current
        // values instead of adding to them, so an empty list leaves the field empty. Duplicate ids
        // give duplicate rows.
        DynamicObjectCollection rows = (DynamicObjectCollection) mulBasedataProp.getValue(dynamicObject);
        rows.clear();
        for(Long baseDataId : baseDataIds){
            DynamicObject newRow= new DynamicObject(subEntityType);
            rows.add(newRow);
            // Each referenced object is loaded through loadSingleFromCache with the basedata type
            // of "fbasedataid" and set on the row that was just added.
            DynamicObject newBasedataObj = BusinessDataServiceHelper.loadSingleFromCache(baseDataId, basedataProp.getDynamicComplexPropertyType());
            basedataProp.setValue(newRow,newBasedataObj);
        }
    }

    /**
     * Creates a blank object of toEntity with HRBaseServiceHelper and fills it with the in-place
     * overload. Nothing here saves the result.
     */
    public static DynamicObject  transferDynamicObject(DynamicObject from,String toEntity,  Set<String> ignoreField, Map<String,String> mappingField){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(toEntity);
        DynamicObject newDynamicObject = serviceHelper.generateEmptyDynamicObject();
        transferDynamicObject(from,newDynamicObject,  ignoreField,mappingField);
        return newDynamicObject;
    }

    /**
     * All metadata comes from the target type, so only fields and entries the target defines are
     * written. ignoreField and mappingField are applied to header fields only; entry and sub-entry
     * fields are always copied by matching name.
     */
    public static void transferDynamicObject(DynamicObject from, DynamicObject to,  Set<String> ignoreField, Map<String,String> mappingField){

        MainEntityType fromMainEntityType = (MainEntityType) from.getDataEntityType();
        String toEntity = to.getDataEntityType().getName();
        MainEntityType toMainEntityType = (MainEntityType) to.getDataEntityType();
        List<String> entryEntitys = getEntryEntitys(toMainEntityType);
        Map<String,List<String>> subEntryEntityMap = getSubEntryEntitys(toMainEntityType);
        Map<String,List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(toMainEntityType);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(toEntity);
        // 处理字段项
        List<IDataEntityProperty> propertyList = fieldMaps.get(toEntity);
        for (IDataEntityProperty property : propertyList) {

            String fieldName = property.getName();
            // A null ignoreField set means no header field is skipped.
            if (ignoreField !=null && ignoreField.contains(fieldName)){
                continue;
            }
            setFieldValue(from, to, fromMainEntityType, property, fieldName, mappingField);
        }
        //处理分录项 分录项设计到序号 不能直接复制
        for (String entryEntity : entryEntitys) {
            // Each target entry is cleared before it is refilled, so repeated calls on the same
            // target do not add rows. An entry that is missing or empty in the source is left
            // empty.
            to.getDynamicObjectCollection(entryEntity).clear();
            DynamicObjectCollection coll = from.getDynamicObjectCollection(entryEntity);
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            List<IDataEntityProperty> entryFields = fieldMaps.get(entryEntity);
            addNewEntryEntitys(serviceHelper, to, entryEntity, entryFields, coll);
            //增加子分录
           if (subEntryEntityMap.containsKey(entryEntity)){
                addNewSubEntryEntitys(subEntryEntityMap,fieldMaps,serviceHelper,to,entryEntity,coll);
           }
        }
    }

    /**
     * A mapped source field takes priority and is copied by a direct set, without the
     * multi-basedata clone or the "_tag" copy. For example, {"name":"fullname"} sets the target's
     * name from the source's fullname. Without a mapping, the field is copied only when the source
     * main type has a property of the same name.
     */
    private static void setFieldValue(DynamicObject from, DynamicObject to, MainEntityType fromMainEntityType, IDataEntityProperty property, String fieldName, Map<String,String> mappingField) {
        String fromField = null;
        if (mappingField != null){
            fromField = mappingField.get(fieldName);
        }
        if (fromField != null){
            to.set(fieldName, from.get(fromField));
            return;
        }
        fromField = fieldName;
        if (!fromMainEntityType.getProperties().containsKey(fromField)){
            return;
        }
        if (property instanceof MulBasedataProp){
            copyMulBaseDataField(from,to,fieldName);
        }else{
            to.set(fieldName,from.get(fieldName));
        }
        if (property instanceof LargeTextProp){
            to.set(fieldName+"_tag",from.get(fieldName+"_tag"));
        }
    }

    /**
     * Returns false when either object is null or when either type lacks the property, so two null
     * objects do not compare equal. The new object's property then chooses the comparison rule.
     */
    public static boolean fieldIsEqual(DynamicObject newDyn, DynamicObject oldDyn, String fieldCode) {
        if (newDyn == null || oldDyn == null)
            return false;

        DynamicProperty newProperty = newDyn.getDynamicObjectType().getProperty(fieldCode);
        DynamicProperty oldProperty = oldDyn.getDynamicObjectType().getProperty(fieldCode);
        if (newProperty == null || oldProperty == null) {
            return false;
        }

        return fieldIsEqual(newDyn, oldDyn, fieldCode, newProperty);
    }

    /**
     * Returns true when both values are null and false when exactly one is null, for basedata,
     * decimal and date/time fields. Every other type is compared as strings.
     */
    public static boolean fieldIsEqual(DynamicObject newDyn, DynamicObject oldDyn, String fieldCode, DynamicProperty property) {
        boolean result = false;
        if (property instanceof BasedataProp) {
            DynamicObject newValue = newDyn.getDynamicObject(fieldCode);
            DynamicObject oldValue = oldDyn.getDynamicObject(fieldCode);
            if (newValue == null && oldValue == null) {
                result = true;
            } else if (newValue != null && oldValue != null) {
                // Only the ids are compared, so two basedata objects with the same id but
                // different loaded fields count as equal.
                result = (newValue.getLong("id") == oldValue.getLong("id"));
            }
        } else if (property instanceof DecimalProp) {
            BigDecimal newValue = newDyn.getBigDecimal(fieldCode);
            BigDecimal oldValue = oldDyn.getBigDecimal(fieldCode);
            if (newValue == null && oldValue == null) {
                result = true;
            } else if (newValue != null && oldValue != null) {
                // compareTo ignores scale, so 1.0 and 1.00 are equal here.
                result = (newValue.compareTo(oldValue) == 0);
            }
        } else if (property instanceof TimeProp || property instanceof DateTimeProp) {
            Date newValue = newDyn.getDate(fieldCode);
            Date oldValue = oldDyn.getDate(fieldCode);
            if (newValue == null && oldValue == null) {
                result = true;
            } else if (newValue != null && oldValue != null) {
                result = (newValue.compareTo(oldValue) == 0);
            }
        } else {
            // The string rule covers every remaining property type and logs both values at info
            // level on each call.
            result = StringUtils.equals(newDyn.getString(fieldCode), oldDyn.getString(fieldCode));
            LOGGER.info("ITBaseDataHelper:result----{}---{}----{}---{}", fieldCode, result, newDyn.getString(fieldCode), oldDyn.getString(fieldCode));
        }
        return result;
    }

}
