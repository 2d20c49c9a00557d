/*
 * Records, for an override or override-new import, the stored rows whose ids match the imported
 * entities, so validation can tell whether fixed fields were edited. createInstanceForImport loads
 * those rows once into importDyMap. checkFixedFieldChangedWhenImport and getImportDyMapForChina
 * then read that shared map. In any other import mode the map stays null, and the check reports no
 * change.
 */
package kd.sit.sitbp.business.importutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang.StringUtils;

/**
 * @description: 参数服务于引入时，字段的修改状态
 */
public class ImportFieldChangedService {


    /**
     * Key looked up in the operate option's variables to find the import mode.
     */
    public static final String IMPORT_TYPE = "importtype";

    public static final String IMPORT_TYPE_OVERRIDE = "override";

    public static final String IMPORT_TYPE_OVERRIDENEW = "overridenew";

    public static final String CHINA_NUMBER = "001";


    /**
     * 引入之前db中存在的数据
     * 类型为override或overridenew的时候，不为null
     */
    private Map<Long, DynamicObject> importDyMap = null;

    /**
     * Lazily built subset of importDyMap holding only rows whose number is "001".
     */
    private Map<Long, DynamicObject> importDyMapForChina = null;


    private ImportFieldChangedService() {
    }

    private ImportFieldChangedService(Map<Long, DynamicObject> importDyMap) {
        this.importDyMap = importDyMap;
    }

    /**
     * Instance without a database snapshot, so checkFixedFieldChangedWhenImport on it always
     * returns false.
     */
    public static ImportFieldChangedService createInstance() {
        return new ImportFieldChangedService();
    }


    /**
     * 创建用于引入的参数服务
     */
    public static ImportFieldChangedService createInstanceForImport(OperateOption operateOption, ExtendedDataEntity[] dataEntities) {

        // Null rather than an empty service is returned here, so callers must null-check the
        // result.
        if (operateOption == null || ArrayUtils.isEmpty(dataEntities)) {
            return null;
        }

        Map<Long, DynamicObject> currImportDyMap = null;

        //判断当前是否是覆盖导入（新增）
        String importType = operateOption.getVariableValue(IMPORT_TYPE, null);
        // Only these two modes touch existing rows, so only they need the rows as stored before
        // the import.
        boolean currImportUpdateOrIncludeNew = IMPORT_TYPE_OVERRIDE.equals(importType) || IMPORT_TYPE_OVERRIDENEW.equals(importType);

        //获取引入时数据库里面的数据
        if (currImportUpdateOrIncludeNew) {
            //获取是引入的哪个实体
            ExtendedDataEntity dataEntity = dataEntities[0];
            // The entity name comes from the first entity and is used to load every collected id.
            String entityName = dataEntity.getDataEntity().getDataEntityType().getName();

            //收集id
            Set<Long> pkIdSet = Arrays.stream(dataEntities).map(param -> param.getDataEntity().getLong("id"))
                    .filter(pkId -> pkId != 0L).collect(Collectors.toSet());

            // Ids equal to 0 were dropped above, so only entities that already carry an id are
            // queried.
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);

            //查询数据库中的数据
            QFilter filter = new QFilter("id", "in", pkIdSet);
            DynamicObject[] dyInfo = helper.loadDynamicObjectArray(filter.toArray());
            // Keyed by id so the check can fetch the stored row for each imported entity.
            currImportDyMap = Arrays.stream(dyInfo).collect(Collectors.toMap(
                    key -> key.getLong("id"),
                    dy -> dy
            ));


        }

        return new ImportFieldChangedService(currImportDyMap);
    }


    /**
     * 判断引入时，固定字段是否发生变化
     * 注意：只有在覆盖的时候，这个方法才会有效果
     */
    public boolean checkFixedFieldChangedWhenImport(ExtendedDataEntity dataEntity, Collection<String> fixFields) {
        boolean isInvalid = false;

        DynamicObject dyFromImport = dataEntity.getDataEntity();

        // Returning false here means non-override imports and an empty field list never flag a
        // change.
        if (CollectionUtils.isEmpty(importDyMap) || CollectionUtils.isEmpty(fixFields)) {
            return isInvalid;
        }


        DynamicObject dynamicObjectInDb = importDyMap.get(dyFromImport.getLong("id"));

        // An imported entity with no stored row, such as a new row under overridenew, counts as
        // unchanged.
        if (dynamicObjectInDb == null) {
            return isInvalid;
        }


        for (String fixField : fixFields) {

            //比较db与引入的值是否发生了变化
            String oldString = dynamicObjectInDb.getString(fixField);
            // Values are compared as strings. For example, stored "A" against imported "B" sets
            // the result to true, and the loop stops at that first differing field.
            String newString = dyFromImport.getString(fixField);

            /**
             *  若两个不相等则内容被修改
             */
            if (!HRStringUtils.equals(oldString, newString)) {
                isInvalid = true;
                break;
            }
        }


        return isInvalid;

    }


    /**
     * 获取引入前db中编码为中国（001）的数据
     */
    public Map<Long, DynamicObject> getImportDyMapForChina() {
        //只保留编码为001的数据
        if (CollectionUtils.isEmpty(importDyMapForChina) && !CollectionUtils.isEmpty(importDyMap)) {
            // Copying first keeps importDyMap intact while non-"001" rows are removed. For
            // example, {1:"001", 2:"002"} becomes {1:"001"}.
            importDyMapForChina = new HashMap<>(importDyMap);
            importDyMapForChina.entrySet().removeIf(longDynamicObjectEntry ->
                    !StringUtils.equals(longDynamicObjectEntry.getValue().getString("number"), CHINA_NUMBER));
        }
        // Stays null while no snapshot exists. An empty filtered result is rebuilt on the next
        // call.
        return importDyMapForChina;
    }


}
