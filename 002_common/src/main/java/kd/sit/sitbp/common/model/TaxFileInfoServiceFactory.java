/*
 * Builds a registry of every TaxFileInfoService found by ServiceLoader when the class is loaded,
 * and indexes it three ways: by entity number, by app id and general name, and by a per-app map
 * that sends property names to a target property and owning entity. The static methods use the app
 * id of a tax file's entity type to pick the services, then run one operation across all of them
 * in registry order: loading key info for a form, fetching properties by version id, validating
 * and operating attached records, abandoning or deleting, and finding versions. validateSubInfo
 * fills the extra-info map of a TaxFileOpContext, and invokeSubInfoOp later reads that same map,
 * so validation must run first. The registry maps are filled only in the static initializer and
 * are only read afterwards.
 */
package kd.sit.sitbp.common.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.xdb.util.Pair;
import kd.sit.sitbp.common.api.TaxFileInfoService;
import kd.sit.sitbp.common.cache.SITPageCache;
import kd.sit.sitbp.common.enums.DataEditStatusEnum;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SITMServiceUtils;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class TaxFileInfoServiceFactory {

    /**
     * Log entries from this factory appear under the TaxFileInfoService logger name, not under
     * this class.
     */
    private final static Log LOGGER = LogFactory.getLog(TaxFileInfoService.class);

    /**
     * App id to (general name to service). Each inner map is a LinkedHashMap, so iteration follows
     * ascending priority by first insertion. A later service with the same general name replaces
     * the value but keeps the original slot. Every fan-out loop in this class depends on this
     * order.
     */
    private final static Map<String, Map<String, TaxFileInfoService>> TAX_FILE_INFO_SERVICES_MAP = Maps.newHashMapWithExpectedSize(16);

    /**
     * 实体标识- TaxFileInfoService 映射关系
     */
    private final static Map<String, TaxFileInfoService> TAX_FILE_INFO_SERVICE_MAP = Maps.newHashMapWithExpectedSize(16);

    /**
     * App id to (source property name to Pair of target property and owning entity number).
     * propGroup reads it to route property names to the entity that can load them.
     */
    private final static Map<String, Map<String, Pair<String, String>>> PROP_MAPPING = Maps.newHashMapWithExpectedSize(16);

    static {
        ServiceLoader<TaxFileInfoService> load = ServiceLoader.load(TaxFileInfoService.class);
        List<TaxFileInfoService> list = new ArrayList<>(10);
        load.forEach(list::add);
        // Ascending priority order, stable for ties. Because the entity and general-name maps use
        // put, the service with the largest priority wins for a shared key. The property map uses
        // computeIfAbsent, so the smallest priority wins there.
        Collections.sort(list, Comparator.comparingInt(TaxFileInfoService::priority));
        for (TaxFileInfoService next : list) {
            String entityNumber = next.entityNumber();
            TAX_FILE_INFO_SERVICE_MAP.put(entityNumber, next);
            String appId = next.supportAppId();
            // The app's inner map is created on first use, so an app only appears here if at least
            // one service declares it.
            Map<String, TaxFileInfoService> serviceMap = TAX_FILE_INFO_SERVICES_MAP.computeIfAbsent(appId, key -> new LinkedHashMap<>(16));
            serviceMap.put(next.generaName(), next);

            Map<String, Pair<String, String>> propMap = PROP_MAPPING.computeIfAbsent(appId, key -> new HashMap<>(16));
            Map<String, String> mappings = next.propMappings();
            if (!CollectionUtils.isEmpty(mappings)) {
                for (Map.Entry<String, String> entry : mappings.entrySet()) {
                    // The first mapping for a property name is kept. Example: if services with
                    // priorities 1 and 5 both map "p", the priority-1 mapping and its entity stay.
                    propMap.computeIfAbsent(entry.getKey(), ky -> new Pair<>(entry.getValue(), entityNumber));
                }

            }
        }
    }

    /**
     * 打开个税的相关档案单据
     *
     * @param taxFile    个税档案
     * @param status     状态 写入或查看
     * @param parentView 父页面
     */
    public static void openTaxFile(DynamicObject taxFile, DataEditStatusEnum status, IFormView parentView, long referFileId) {

        SITPageCache pageCache = new SITPageCache(parentView);
        // The cache key is the fixed prefix plus the file id. For file id 100 the key is
        // "taxDataBasicForOpenTaxFile100". A positive cached value selects the version-based
        // preview call below.
        Long basicId = pageCache.get("taxDataBasicForOpenTaxFile" + taxFile.getLong("id"), Long.class);
        Map<String, Object> result;
        if (null != basicId && basicId > 0) {
            // The remote preview call gets the tax region id, file id, status code, the cached
            // basic id and the parent page id. The reply is read as a map with success, message
            // and data entries.
            result = (Map<String, Object>) SITMServiceUtils.invokeSITService("iit", "IndividualTaxFileService",
                    "taxFilePreviewFormParameterByVid", taxFile.getLong("taxregion.id"), taxFile.getLong("id"), status.getCode(), basicId, parentView.getPageId());
        } else {
            // Without a usable cached id, referFileId takes the same argument slot, and the
            // non-versioned preview method is called.
            result = (Map<String, Object>) SITMServiceUtils.invokeSITService("iit", "IndividualTaxFileService",
                    "taxFilePreviewFormParameter", taxFile.getLong("taxregion.id"), taxFile.getLong("id"), status.getCode(), referFileId, parentView.getPageId());
        }
        // Boolean.FALSE is passed as the converter's fallback, so the form only opens when the
        // reply carries a true success flag.
        boolean success = BaseDataConverter.convert(result.get("success"), Boolean.class, Boolean.FALSE);
        if (!success) {
            parentView.showErrorNotification(BaseDataConverter.toString(result.get("message")));
            return;
        }
        // The data entry must hold a FormShowParameter for the cast to succeed.
        parentView.showForm((FormShowParameter) result.get("data"));
    }

    /**
     * @param relateIds 关联的ID键值
     * @param taxFile   档案信息
     */
    public static Map<String, Object> loadTaxFileKeyInfo(Map<String, Object> relateIds, DynamicObject taxFile, int status) {
        Map<String, Object> relateFileKeyInfo = Maps.newHashMapWithExpectedSize(32);
        // The file's entity type must be a BasedataEntityType. Its app id picks the services, and
        // an app with none gives a map holding only relateIds.
        Map<String, TaxFileInfoService> taxFileInfoServices = TAX_FILE_INFO_SERVICES_MAP.get(((BasedataEntityType) taxFile.getDataEntityType()).getAppId());
        if (!CollectionUtils.isEmpty(taxFileInfoServices)) {
            for (Map.Entry<String, TaxFileInfoService> entry : taxFileInfoServices.entrySet()) {
                TaxFileInfoService taxFileInfoService = entry.getValue();
                String entityNumber = taxFileInfoService.entityNumber();
                // In write mode, an entity that relateIds already holds is marked CAN_WRITE and
                // its key info is not reloaded.
                if (status == DataEditStatusEnum.WRITE.getCode() && relateIds.containsKey(taxFileInfoService.entityNumber())) {
                    // 已关联的实体在写入状态下设置为可写
                    relateFileKeyInfo.put(entityNumber + '.' + "editStatus", DataEditStatusEnum.CAN_WRITE.getCode());
                    continue;
                }
                // Each entity's edit status is stored under "entityNumber.editStatus".
                // decorateFormShowParameter later moves these keys into custom params.
                relateFileKeyInfo.put(entityNumber + '.' + "editStatus", status);
                Map<String, Object> keyInfoByFileBoId = taxFileInfoService.findKeyInfoByFileBoId(taxFile);
                if (CollectionUtils.isEmpty(keyInfoByFileBoId)) {
                    continue;
                }
                for (Map.Entry<String, Object> valueEntry : keyInfoByFileBoId.entrySet()) {
                    // fullPropKey qualifies each property so values from different entities don't
                    // collide in the shared map.
                    relateFileKeyInfo.put(taxFileInfoService.fullPropKey(valueEntry.getKey()), valueEntry.getValue());

                    if ("id".equals(valueEntry.getKey())) {
                        // The caller's relateIds map is changed: each loaded id is recorded, so a
                        // later write-mode call for the same map marks that entity CAN_WRITE.
                        relateIds.put(entityNumber, valueEntry.getValue());
                    }
                }

            }
        }
        // The same relateIds instance is returned inside the result, under "relateIds".
        relateFileKeyInfo.put("relateIds", relateIds);
        return relateFileKeyInfo;

    }

    /**
     * This is the read-only counterpart of loadTaxFileKeyInfo. It takes version ids from relateIds
     * instead of filling them in, and it loads only the properties named as targets in each
     * service's propMappings. An edit status is recorded for every service, even one that is
     * skipped.
     */
    public static Map<String, Object> loadTaxFileKeyInfoByVid(Map<String, Object> relateIds, DynamicObject taxFile, int status) {
        Map<String, Object> relateFileKeyInfo = Maps.newHashMapWithExpectedSize(32);
        Map<String, TaxFileInfoService> taxFileInfoServices = TAX_FILE_INFO_SERVICES_MAP.get(((BasedataEntityType) taxFile.getDataEntityType()).getAppId());
        if (!CollectionUtils.isEmpty(taxFileInfoServices)) {
            for (Map.Entry<String, TaxFileInfoService> entry : taxFileInfoServices.entrySet()) {
                TaxFileInfoService taxFileInfoService = entry.getValue();
                String entityNumber = taxFileInfoService.entityNumber();
                relateFileKeyInfo.put(entityNumber + '.' + "editStatus", status);
                Object id = relateIds.get(entityNumber);
                // Entities with no id, an id of zero or less, or the "iit_person" entity are
                // skipped. The stored id must be a Long, because the cast to long unboxes it.
                if (null == id || (long) id <= 0l || "iit_person".equals(entityNumber)) {
                    continue;
                }
                // The target property names (the map values) are copied into a set, so duplicate
                // targets are requested once.
                Set<String> props = new HashSet<>(taxFileInfoService.propMappings().values());
                Map<String, Object> keyInfoByFile = taxFileInfoService.findMapByVid((long) id, props);
                if (CollectionUtils.isEmpty(keyInfoByFile)) {
                    continue;
                }
                for (Map.Entry<String, Object> valueEntry : keyInfoByFile.entrySet()) {
                    relateFileKeyInfo.put(taxFileInfoService.fullPropKey(valueEntry.getKey()), valueEntry.getValue());
                }
            }
        }
        relateFileKeyInfo.put("relateIds", relateIds);
        return relateFileKeyInfo;

    }

    /**
     * 根据 相关实体标识以及 属性集合 到相关附属信息中获取 对应的值
     *
     * @param appId         应用编码
     * @param idGroup       档案id 分组
     * @param propGroup     属性分组
     *                      return 实体标识-档案ID-属性 结果
     */
    public static Map<String, Map<Long, Map<String, Object>>> findPropOfTaxFile(String appId, Map<String, Set<Long>> idGroup,
                                                                                Map<String, Set<String>> propGroup) {
        Map<String, Map<Long, Map<String, Object>>> result = Maps.newHashMapWithExpectedSize(idGroup.size());
        Map<String, TaxFileInfoService> infoServiceMap = TAX_FILE_INFO_SERVICES_MAP.get(appId);
        for (Map.Entry<String, Set<String>> entry : propGroup.entrySet()) {
            // Lookup tries the global entity-number index first, then falls back to the app map
            // keyed by general name. A key matched by neither is skipped and absent from the
            // result.
            TaxFileInfoService infoService = TAX_FILE_INFO_SERVICE_MAP.get(entry.getKey());
            infoService = infoService == null ? infoServiceMap.get(entry.getKey()) : infoService;
            if (infoService == null) {
                continue;
            }
            Set<Long> vIds = idGroup.get(entry.getKey());
            // "id" is added to the caller's own property set, so every returned row carries its id
            // and propGroup is changed for the caller.
            entry.getValue().add("id");
            // The result is grouped as entity key, then the Long keys returned by the service,
            // then property values.
            Map<Long, Map<String, Object>> res = infoService.findInfoByVidSet(vIds, entry.getValue());
            result.put(entry.getKey(), res);
        }
        return result;
    }


    /**
     * Like findPropOfTaxFile, but the rows from every entity are merged into one map keyed by the
     * Long keys the services return. If two entities return the same property key for the same row
     * key, the entity iterated later overwrites the value.
     */
    public static Map<Long, Map<String, Object>> findPropOfTaxFileResultByFile(String appId,
                                                                               Map<String, Set<Long>> idGroup,
                                                                               Map<String, Map<String, String>> propGroup) {
        Map<Long, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(idGroup.size());
        Map<String, TaxFileInfoService> infoServiceMap = TAX_FILE_INFO_SERVICES_MAP.get(appId);
        for (Map.Entry<String, Map<String, String>> entry : propGroup.entrySet()) {
            TaxFileInfoService infoService = TAX_FILE_INFO_SERVICE_MAP.get(entry.getKey());
            infoService = infoService == null ? infoServiceMap.get(entry.getKey()) : infoService;
            if (infoService == null) {
                continue;
            }
            Set<Long> vIds = idGroup.get(entry.getKey());
            // The caller's mapping gets "entity.id" to "id", so id is requested. Only the mapping
            // values are sent as properties. Example: entity "a" with {"a.x":"x"} requests
            // {"x","id"}.
            entry.getValue().put(entry.getKey() + '.' + "id", "id");
            Map<Long, Map<String, Object>> res =
                    infoService.findInfoByVidSetResultByFile(vIds, Sets.newHashSet(entry.getValue().values()));
            for (Map.Entry<Long, Map<String, Object>> resEntry : res.entrySet()) {
                // A merged row is created the first time a key is seen, then filled by each entity
                // in turn.
                Map<String, Object> map = result.computeIfAbsent(resEntry.getKey(), ky -> Maps.newHashMapWithExpectedSize(32));
                map.putAll(resEntry.getValue());
            }
        }
        return result;
    }


    /**
     * Every "*.editStatus" entry is moved from relateFileKeyInfo into the form's custom params and
     * removed from the caller's map, so only property values and relateIds remain there. The
     * iterator's remove avoids a concurrent-modification failure during the loop.
     */
    public static void decorateFormShowParameter(FormShowParameter formShowParameter, DynamicObject taxFile, Map<String, Object> relateFileKeyInfo) {
        Iterator<Map.Entry<String, Object>> iterator = relateFileKeyInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            if (next.getKey().endsWith(".editStatus")) {
                formShowParameter.setCustomParam(next.getKey(), next.getValue());
                iterator.remove();
            }
        }
        // relateIds is sent as "relateFileIds", along with the file's own status field.
        formShowParameter.setCustomParam("relateFileIds", relateFileKeyInfo.get("relateIds"));
        formShowParameter.setCustomParam("status", taxFile.get("status"));

    }

    /**
     * @param taxFileMap        批量的档案信息
     * @param taxFileOpContext 附属档案操作上下文
     *                          校验档案下属的所有附属档案数据
     */
    public static void validateSubInfo(Map<Long, DynamicObject> taxFileMap, TaxFileOpContext taxFileOpContext) {

        EffectLogger effectLogger = new EffectLogger("taxfile import", "TaxFileInfoServiceFactory", LOGGER);
        effectLogger.start("TaxFileInfoServiceFactory validateSubInfo");

        // The map must not be empty, or next() throws. Every file is assumed to share the first
        // file's entity type and app.
        DynamicObject value = taxFileMap.entrySet().iterator().next().getValue();
        BasedataEntityType mainEntityType = (BasedataEntityType) value.getDataEntityType();
        Map<String, TaxFileInfoService> taxFileInfoServices = TAX_FILE_INFO_SERVICES_MAP.get(mainEntityType.getAppId());

        // 没有下属服务时无需校验
        if (CollectionUtils.isEmpty(taxFileInfoServices)) {
            return;
        }


        // 保存操作时 仅保留数据库中已存在的档案
        Map<Long, DynamicObject> taxFileMapOld;
        // On save, only files already in the database are looked up. New files can have no stored
        // attached records. Working on a copy leaves the caller's map untouched.
        if ("save".equals(taxFileOpContext.getOpKey())) {
            taxFileMapOld = Maps.newHashMap(taxFileMap);
            for (Map.Entry<Long, DynamicObject> entry : taxFileMap.entrySet()) {
                if (!entry.getValue().getDataEntityState().getFromDatabase()) {
                    taxFileMapOld.remove(entry.getKey());
                }
            }
        } else {
            taxFileMapOld = taxFileMap;
        }

        if (!CollectionUtils.isEmpty(taxFileMapOld)) {
            for (Map.Entry<String, TaxFileInfoService> entry : taxFileInfoServices.entrySet()) {
                TaxFileInfoService infoService = entry.getValue();
                // Records the context already holds for this entity are not fetched again.
                Map<Long, DynamicObject> info = taxFileOpContext.getInfo(infoService.entityNumber());

                Map<Long, DynamicObject> taxFileTemp;
                if (!CollectionUtils.isEmpty(info)) {
                    // The context's keys are treated as file ids. Example: files {1,2,3} with
                    // context info for {2} gives a query for {1,3}.
                    taxFileTemp = Maps.newHashMap(taxFileMapOld);
                    taxFileTemp.keySet().removeAll(info.keySet());
                } else {
                    taxFileTemp = taxFileMapOld;
                }
                DynamicObject[] infoArr = infoService.findInfo(taxFileTemp, taxFileOpContext);
                if (ArrayUtils.isEmpty(infoArr)) {
                    continue;
                }
                // For sub info, each record is mapped to its file through getFileId when it is
                // added to the context.
                if (infoService.isSubInfo()) {
                    taxFileOpContext.addExtraInfo(infoArr, infoService::getFileId);
                } else {
                    // Otherwise a record can be shared. subIdToFile gives, for each record id, the
                    // files using it. Example: record 7 used by files 1 and 3 gives {1:7, 3:7}.
                    // Records that no file uses are dropped.
                    Map<Long, List<Long>> subIdToFile = infoService.subIdToFile(taxFileTemp.values());
                    Map<Long, DynamicObject> fileToSub = Maps.newHashMapWithExpectedSize(taxFileTemp.size());
                    for (DynamicObject object : infoArr) {
                        long id = object.getLong("id");
                        List<Long> taxFileIds = subIdToFile.get(id);
                        if (CollectionUtils.isEmpty(taxFileIds)) {
                            continue;
                        }
                        for (Long taxFileId : taxFileIds) {
                            fileToSub.put(taxFileId, object);
                        }
                    }
                    taxFileOpContext.addExtraInfo(infoService.entityNumber(), fileToSub);
                }
            }
        }

        // The extra info now holds both records just fetched and any the context held before, so
        // validation covers both.
        Map<String, Map<Long, DynamicObject>> extraInfo = taxFileOpContext.getExtraInfo();
        if (extraInfo == null) {
            return;
        }
        // 从档案中汇集各附属信息
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : extraInfo.entrySet()) {
            // Entity keys without a registered service are skipped in both passes.
            TaxFileInfoService infoService = byEntityNumber(entry.getKey());
            if (infoService == null) {
                continue;
            }
            // Gathering gets every file, including new ones left out of the lookup above.
            infoService.gatherInfoFrom(taxFileOpContext, taxFileMap.values().toArray(new DynamicObject[0]), entry.getValue());
        }

        // The validation pass starts only after every entity has finished gathering.
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : extraInfo.entrySet()) {
            String entityCode = entry.getKey();
            TaxFileInfoService infoService = byEntityNumber(entityCode);
            effectLogger.log("TaxFileInfoServiceFactory validateSubInfo validate start EntityNumber:" + entityCode);
            if (infoService == null) {
                continue;
            }
            Map<Long, DynamicObject> extraMap = entry.getValue();
            effectLogger.start("TaxFileInfoServiceFactory validateSubInfo validate EntityNumber:" + entityCode);
            OperationResult result = infoService.validate(extraMap, taxFileMap, taxFileOpContext);
            effectLogger.end("TaxFileInfoServiceFactory validateSubInfo validate EntityNumber:" + entityCode);

            List<IOperateInfo> validateInfo = result.getAllErrorOrValidateInfo();
            if (CollectionUtils.isEmpty(validateInfo)) {
                continue;
            }
            Map<Long, StringBuilder> errorMsgMap = Maps.newHashMapWithExpectedSize(validateInfo.size());
            for (IOperateInfo info : validateInfo) {
                // Messages are grouped per primary key, which must be a Long, and joined with no
                // separator.
                StringBuilder msg = errorMsgMap.computeIfAbsent((Long) info.getPkValue(), ky -> new StringBuilder());
                msg.append(info.getMessage());
            }
            for (Map.Entry<Long, StringBuilder> msgEntry : errorMsgMap.entrySet()) {
                // The context maps the reported key back to the key of this entity's map. The
                // found record's own file id then decides which file fails.
                DynamicObject object = extraMap.get(taxFileOpContext.getFileId(entityCode, msgEntry.getKey()));
                taxFileOpContext.taxFileFail(infoService.getFileId(object), msgEntry.getValue().toString());
                // Each failure is also written to the info log along with the entity code.
                LOGGER.info("by zmx validateSubInfo {}  error msg {}", entityCode, msgEntry.getValue());
            }

        }

        effectLogger.end("TaxFileInfoServiceFactory validateSubInfo");
    }


    /**
     * 执行对于下属业务对象的 发布  撤销发布 操作
     *
     * @param taxFiles 业务实体
     */
    public static void invokeSubInfoOp(DynamicObject[] taxFiles, TaxFileOpContext taxFileOpContext) {

        EffectLogger effectLogger = new EffectLogger("taxfile import", "TaxFileInfoServiceFactory", LOGGER);
        effectLogger.start("TaxFileInfoServiceFactory invokeSubInfoOp");

        if (ArrayUtils.isEmpty(taxFiles)) {
            return;
        }

        Map<String, Map<Long, DynamicObject>> extraInfo = taxFileOpContext.getExtraInfo();
        if (extraInfo == null) {
            return;
        }
        // 暂时移除主实体数据 避免更新主表数据 操作完成后放回
        String mainEntity = taxFiles[0].getDataEntityType().getName();
        Map<Long, DynamicObject> remove = extraInfo.remove(mainEntity);
        // When the main entity was the only entry, it is restored before the early return.
        if (CollectionUtils.isEmpty(extraInfo)) {
            if (remove != null) {
                extraInfo.put(mainEntity, remove);
            }
            return;
        }
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : extraInfo.entrySet()) {
            String entityCode = entry.getKey();
            TaxFileInfoService infoService = byEntityNumber(entityCode);
            effectLogger.log("TaxFileInfoServiceFactory invokeSubInfoOp start entityCode："+entityCode);
            if (infoService == null) {
                continue;
            }
            if (CollectionUtils.isEmpty(entry.getValue())) {
                continue;
            }
            int size = entry.getValue().size();
            effectLogger.start("TaxFileInfoServiceFactory invokeSubInfoOp operate entityCode："+entityCode+" size = " +size);
            // Failures from operate are only logged. They don't mark files as failed and don't
            // stop the loop.
            OperationResult result = infoService.operate(entry.getValue(), taxFiles, taxFileOpContext);
            effectLogger.end("TaxFileInfoServiceFactory invokeSubInfoOp operate entityCode："+entityCode+" size = " +size);

            List<IOperateInfo> validateInfo = result.getAllErrorOrValidateInfo();
            for (IOperateInfo info : validateInfo) {
                LOGGER.info("TaxFileInfoServiceFactory invokeSubInfoOp operate result :{} entityCode:{}",
                        info.getMessage(), entityCode);
            }
        }

        if (remove != null) {
            extraInfo.put(mainEntity, remove);
        }
        effectLogger.end("TaxFileInfoServiceFactory invokeSubInfoOp");

    }


    /**
     * 作废
     *
     * @param taxFiles 档案数据
     * @return BaseResult
     */
    public static BaseResult<?> abandonTaxFiles(List<DynamicObject> taxFiles) {
        // Services run in registry order. The first failing result is returned and later services
        // are not called.
        return doExecute(taxFiles, TaxFileInfoService::abandonByFiles);
    }

    /**
     * 删除
     *
     * @param taxFiles 档案数据
     * @return BaseResult
     */
    public static BaseResult<?> deleteTaxFiles(List<DynamicObject> taxFiles) {
        return doExecute(taxFiles, TaxFileInfoService::deleteByFiles);
    }

    /**
     * 执行泛型内容化执行链
     *
     * @param files    待执行的档案信息
     * @param bizFunc  具体的业务逻辑
     * @param <R>      泛型
     * @return BaseResult<R>
     */
    static <R> BaseResult<R> doExecute(List<DynamicObject> files,
                                       BiFunction<TaxFileInfoService, Map<Long, DynamicObject>, BaseResult<R>> bizFunc) {

        // An empty list, or an app with no services, counts as success with a null payload.
        if (CollectionUtils.isEmpty(files)) {
            return BaseResult.success(null);
        }

        Map<String, TaxFileInfoService> taxFileInfoServices = TAX_FILE_INFO_SERVICES_MAP.get(((BasedataEntityType) files.get(0).getDataEntityType()).getAppId());
        if (CollectionUtils.isEmpty(taxFileInfoServices)) {
            return BaseResult.success(null);
        }

        // Files are keyed by id, and when ids repeat the first object wins. Example: two objects
        // with id 5 keep the earlier one.
        Map<Long, DynamicObject> taxFileMap = files.stream().collect(Collectors.toMap(ele -> ele.getLong("id"), ele -> ele, (k1, k2) -> k1));
        for (Map.Entry<String, TaxFileInfoService> entry : taxFileInfoServices.entrySet()) {
            BaseResult<R> res = bizFunc.apply(entry.getValue(), taxFileMap);
            if (!res.isSuccess()) {
                return res;
            }
        }
        return BaseResult.success(null);
    }


    /**
     * 补充对于数据组件版本的 获取最小生效版本接口
     *
     * @param appId        应用
     * @param taxFileBoids 档案主表ID
     * @param start        开始日期
     * @param end          结束日期
     * @return  Map[实体标识, Map[档案ID, 档案版本ID]] 返回 各个实体的数据组件 在生效期内的数据组件
     */
    public static Map<String, Map<Long, Long>> findLatestVersionByFileBoIdsAndDate(String appId,
                                                                                   List<Long> taxFileBoids,
                                                                                   Date start, Date end) {
        Map<String, Map<Long, Long>> versionResult = Maps.newHashMapWithExpectedSize(32);
        Map<String, TaxFileInfoService> taxFileInfoServices = TAX_FILE_INFO_SERVICES_MAP.get(appId);
        if (!CollectionUtils.isEmpty(taxFileInfoServices)) {
            for (Map.Entry<String, TaxFileInfoService> entry : taxFileInfoServices.entrySet()) {
                TaxFileInfoService taxFileInfoService = entry.getValue();
                String entityNumber = taxFileInfoService.entityNumber();
                // Empty or null results are left out, so a missing entity key means that service
                // found no version in the range.
                Map<Long, Long> versionMap = taxFileInfoService.findLatestVersionByFileBoIdsAndDate(taxFileBoids, start, end);
                if (CollectionUtils.isEmpty(versionMap)) {
                    continue;
                }
                versionResult.put(entityNumber, versionMap);
            }
        }
        return versionResult;
    }


    /**
     * 根据实体标识查找对应服务, 当前不做任何更新
     *
     * @param entityNumber 实体标识
     * @param list         当前档案数据
     */
    public static void updateDeclareStatus(String entityNumber, List<DynamicObject> list) {
        TaxFileInfoService infoService = byEntityNumber(entityNumber);
        if (infoService == null || CollectionUtils.isEmpty(list)) {
            return;
        }
    }

    /**
     * 根据实体标识以及相关关联的实体标识 查询相关联实体的所有相关信息
     *
     * @param taxFileBoIds 档案ID
     * @param entityNumber 实体标识
     * @param relateEntityNumber 相关的实体标识
     * @see TaxFileInfoService#getRelatedInfo
     */
    public static Map<Long, DynamicObject> getRelatedInfo(Set<Long> taxFileBoIds, Map<Long, Date> taxFileBoIdAndBsed, String entityNumber, String relateEntityNumber) {

        // The lookup runs through two services. The source service's relatedEntityNumber names the
        // properties to read from the related entity, and the related entity's service runs the
        // query. Any missing link returns a new empty map instead of null.
        TaxFileInfoService infoService = byEntityNumber(entityNumber);

        if (infoService == null || CollectionUtils.isEmpty(taxFileBoIds)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, Set<String>> relateEntityNumberMap = infoService.relatedEntityNumber();
        if (CollectionUtils.isEmpty(relateEntityNumberMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Set<String> props = relateEntityNumberMap.get(relateEntityNumber);

        if (CollectionUtils.isEmpty(props)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        TaxFileInfoService relateService = byEntityNumber(relateEntityNumber);
        if (relateService == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        // The related service, not the source service, receives the file ids, the date map and the
        // chosen properties.
        return relateService.getRelatedInfo(taxFileBoIds, taxFileBoIdAndBsed, props);
    }


    /**
     * 根据实体获取 信息补充服务
     *
     * @param entityNumber 实体编码
     * @return TaxFileInfoService
     */
    public static TaxFileInfoService byEntityNumber(String entityNumber) {
        // Returns null for an unknown entity number. When several services share the number, the
        // one with the largest priority is returned.
        return TAX_FILE_INFO_SERVICE_MAP.get(entityNumber);
    }

    /**
     * 按实体标识对属性进行分组
     *
     * @param props 属性集合
     * @param appId 应用标识
     *              return 实体标识 - 实体标识属性 - 原实体标识属性 key-value 映射
     */
    public static Map<String, Map<String, String>> propGroup(Set<String> props, String appId) {
        // An app without mappings gives a new empty mutable map.
        Map<String, Pair<String, String>> pairMap = PROP_MAPPING.get(appId);
        if (CollectionUtils.isEmpty(pairMap)) {
            return Maps.newHashMap();
        }
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        for (String prop : props) {
            String first, second;
            // The split is at the first dot, and the suffix keeps its dot. Example: "a.b" with "a"
            // mapped to Pair("x","e") gives e to {"a.b":"x.b"}. A leading dot (index 0) treats the
            // whole string as the name.
            int index = prop.indexOf('.');
            if (index > 0) {
                first = prop.substring(0, index);
                second = prop.substring(index);
            } else {
                first = prop;
                second = "";
            }
            Pair<String, String> pair = pairMap.get(first);
            // Property names with no mapping for this app are left out of the result.
            if (pair == null) {
                continue;
            }
            // The result is keyed by the owning entity number. Each entry maps the original
            // property to the renamed target property.
            Map<String, String> propSet = result.computeIfAbsent(pair.getValue(), ky -> new HashMap<>(16));
            propSet.put(prop, pair.getKey() + second);
        }
        return result;
    }
}
