/*
 * Holds the working state of one tax calculation batch: maps of loaded task, unit, category, item,
 * rule and formula entities, failure messages kept at task, unit and formula level, and the links
 * in both directions between tax file ids and data keys. generateTaxCalUnitMap builds one
 * TaxCalUnit per data key, files each key under its unit's tax task, and copies any unit- or
 * task-level failure already recorded onto those keys. After that, taxTaskFail marks a task's keys
 * at once. resultData replays task failures and turns each unit into a result map. Entity maps are
 * created lazily, so lookups must cope with them being null until loaded.
 */
package kd.sit.sitbp.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.lang.Lang;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.sit.sitbp.common.api.BizMessage;
import kd.sit.sitbp.common.entity.CalRuleEntity;
import kd.sit.sitbp.common.entity.CurrencyEntity;
import kd.sit.sitbp.common.entity.TaxCalFormulaEntity;
import kd.sit.sitbp.common.entity.TaxCategoryEntity;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.entity.TaxUnitEntity;
import kd.sit.sitbp.common.entity.accumulator.AccumulatorInfo;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;
import kd.sit.sitbp.common.enums.CalTaxTypeEnum;
import kd.sit.sitbp.common.enums.ResultStatusEnum;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * The TaxCalUnit type argument makes bizData() map each source data key to the calculation unit
 * built for it.
 */
public class TaxCalContext extends TaxDataBaseContext<TaxCalUnit> {

    private static final long serialVersionUID = 8552785024793585045L;
    /**
     * 算税任务编号
     */
    private String calTaskNumber;
    /**
     * 算税任务名称
     */
    private String calTaskName;
    /**
     * 原始算税任务ID
     */
    private Long rawTaskId;

    /**
     * 算税币种
     */
    private CurrencyEntity currency;

    /**
     * 原始币种
     */
    private CurrencyEntity rawCurrency;

    /**
     * 是否合并原始数据
     */
    private boolean mergeRawData;
    /**
     * 是否为算税撤销业务
     */
    private boolean cancelOp;
    /**
     * 是否校验参数
     */
    private boolean validate;
    /**
     * 是否已经终止算税
     */
    private boolean terminated;

    /**
     * 纳税任务实体信息
     */
    private Map<Long, TaxTaskEntity> taskEntityMap;
    /**
     * 纳税单位的实体信息
     */
    private Map<Long, TaxUnitEntity> taxUnitMap;
    /**
     * 个税种类实体信息
     */
    private Map<Long, TaxCategoryEntity> categoryEntityMap;
    /**
     * 个税项目实体信息
     */
    private Map<Long, TaxItemEntity> itemEntityMap;
    /**
     * 算税规则
     */
    private Map<Long, CalRuleEntity> calRuleEntityMap;
    /**
     * 算税公式实体信息
     */
    @JsonIgnore
    private transient Map<Long, TaxCalFormulaEntity> formulaEntityMap;
    /**
     * 累计项信息
     */
    private Map<Long, AccumulatorInfo> accInfoMap;

    /**
     * 新加载的个税种类
     */
    private Set<Long> newCategories;

    /**
     * 纳税单位对应的纳税任务
     */
    private Map<Long, Long> taxTaskOfTaxUnitMap;

    /**
     * 纳税任务级别的异常信息
     */
    private Map<Long, DefaultBizMessage> taxTaskFailMsg;

    /**
     * 纳税单位级别的异常提示信息
     */
    private Map<Long, DefaultBizMessage> taxUnitFailMsg;

    /**
     * 算税公式级别的异常信息
     */
    private Map<Long, DefaultBizMessage> formulaFailMsg;

    /**
     * 文件Id关联的数据批次信息
     */
    @JsonIgnore
    private transient Map<Long, String> dataKeyOfTaxFile;

    /**
     * 数据批次关联的文件Id
     */
    @JsonIgnore
    private transient Map<String, Long> taxFileOfDataKey;

    /**
     * 纳税任务关联的数据批次
     */
    @JsonIgnore
    private transient Map<Long, List<String>> dataKeyOfTaskMap;

    /**
     * Once true, the flag stays true and the cache is no longer read. Otherwise the app cache
     * region "sitcs" is checked for a per-operation key, and any non-empty value there latches
     * termination.
     */
    public boolean isTerminated() {
        if (terminated) {
            return true;
        }
        // Prefixing the operate key gives each operation its own stop flag, e.g. operate key "K"
        // reads "Kcancelcalterminate".
        String terminateCacheKey = getOperateKey() + "cancelcalTerminate";
        IAppCache appCache = AppCache.get("sitcs");
        String result = appCache.get(terminateCacheKey, String.class);
        logInfo("By Ralf judge terminated key "+terminateCacheKey+":"+result);
        terminated = !StringUtils.isEmpty(result);
        return terminated;
    }

    /**
     * The currency id is added only for a calculation that is not a cancel and only when a
     * currency is set, so cancel results carry no currency entry.
     */
    @Override
    public Map<String, Object> toMap(boolean withData) {
        Map<String, Object> result = super.toMap(withData);
        if (!isCancelOp() && currency != null) {
            result.put("currency", currency.getId());
        }
        return result;
    }

    /**
     * Builds one map per data key with dataKey, success and status, plus message when one exists.
     * For runs that are not cancels it also adds the unit's status flags and, for successful
     * units, the outgoing item values.
     */
    @Override
    public Object resultData() {
        // Replayed first so that keys filed under a task after its failure was recorded are also
        // marked failed before success is read below.
        taxTaskMsgRecover();
        Map<String, TaxCalUnit> bizData = bizData();
        List<Map<String, Object>> data = Lists.newArrayListWithCapacity(bizData.size());
        for (Map.Entry<String, TaxCalUnit> entry : bizData.entrySet()) {
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(16);
            data.add(item);
            String dataKey = entry.getKey();
            item.put("dataKey", dataKey);
            TaxCalUnit calUnit = entry.getValue();
            // An absent flag counts as false, so such units take the remote path for status
            // handling.
            Boolean isLocalCal = (Boolean)calUnit.getExtraParam("isLocalCal");
            boolean isLocal = isLocalCal != null && isLocalCal;
            boolean success = !isBizFail(dataKey);
            item.put("success", success);
            BizMessage message = bizMessage(dataKey);
            if (message != null) {
                int status = message.getStatus();
                // 非本地算税且成功时，下调状态码
                if (!isLocal && success) {
                    if (status >= ResultStatusEnum.WARN.getCode()) {
                        status -= 200;
                    } else if (status >= ResultStatusEnum.INFO.getCode()) {
                        status -= 100;
                    }
                }
                item.put("status", status);
                item.put("message", message.getMessage());
            } else {
                // With no message, a local unit reports the INFO code and any other unit the DEBUG
                // code.
                item.put("status", isLocal ? ResultStatusEnum.INFO.getCode() : ResultStatusEnum.DEBUG.getCode());
            }
            // Cancel operations stop at dataKey, success, status and message, with no flags and no
            // items.
            if (!isCancelOp()) {
                item.put("taxStatus", calUnit.getExtraParam("taxStatus"));
                item.put("isNeedDeclare", calUnit.getExtraParam("isNeedDeclare"));
                item.put("isLocalCal", isLocalCal);
                item.put("bizStatus", calUnit.getExtraParam("bizStatus"));
                item.put("prepareStatus", calUnit.getExtraParam("prepareStatus"));
                item.put("declareStatus", calUnit.getExtraParam("declareStatus"));
                // 处理明细数据
                if (!success) {
                    continue;
                }
                TaxDataWrapper wrapper = calUnit.currentRawData();
                Map<Long, Map<Long, DynamicObject>> itemData;
                if (wrapper == null || (itemData = wrapper.getItemData()) == null) {
                    item.put("items", Lists.newArrayList());
                    continue;
                }
                // Capacity assumes about ten items per category. This is a sizing hint only.
                List<Map<String, Object>> items = Lists.newArrayListWithCapacity(itemData.size() * 10);
                item.put("items", items);
                for (Map.Entry<Long, Map<Long, DynamicObject>> catEntry : itemData.entrySet()) {
                    Long catId = catEntry.getKey();
                    Map<Long, DynamicObject> value = catEntry.getValue();
                    for (Map.Entry<Long, DynamicObject> itemEntry: value.entrySet()) {
                        DynamicObject itemObj = itemEntry.getValue();
                        String dataDirect = itemObj.getString("datadirect");
                        // Only items whose datadirect code is accepted by
                        // CalTaxTypeEnum.fromTaxByCode are reported. Each is reported with its
                        // category id, item id and calvalue as a string.
                        if (!CalTaxTypeEnum.fromTaxByCode(dataDirect)) {
                            continue;
                        }
                        Map<String,Object> itemMap = Maps.newLinkedHashMapWithExpectedSize(8);
                        items.add(itemMap);
                        itemMap.put("taxCategory", catId);
                        itemMap.put("taxItem", itemEntry.getKey());
                        itemMap.put("itemValue", itemObj.getString("calvalue"));
                    }
                }
            }
        }
        return data;
    }

    // 验证个税项目和个税种类的有效性
    public BizMessage validateCatAndItem(Long taxCategoryId, Long taxItemId) {
        if (categoryEntityMap == null || !categoryEntityMap.containsKey(taxCategoryId)) {
            return CalFailTypeEnum.CATEGORY_NOT_EXIST.of(ResManager.loadKDString("个税种类不存在。",
                    "TaxCalContext_1", "sit-sitbp-common", new Object[0]));
        }
        TaxItemEntity taxItem;
        if (itemEntityMap == null || (taxItem = itemEntityMap.get(taxItemId)) == null) {
            return CalFailTypeEnum.ITEM_NOT_EXIST.of(ResManager.loadKDString("个税项目不存在。",
                    "TaxCalContext_2", "sit-sitbp-common", new Object[0]));
        }
        if (!taxItem.isCategory(taxCategoryId)) {
            return CalFailTypeEnum.ITEM_NOT_MATCH_CATEGORY.of(ResManager.loadKDString("个税项目不匹配个税种类。",
                    "TaxCalContext_3", "sit-sitbp-common", new Object[0]));
        }
        return null;
    }

    /**
     * The first call copies the argument into a new HashMap, so later merges do not write into the
     * caller's map. Later calls overwrite entries that share an id.
     */
    public void addTaxUnitMap(Map<Long, TaxUnitEntity> taxUnitMap) {
        if (this.taxUnitMap == null) {
            this.taxUnitMap = Maps.newHashMap(taxUnitMap);
        } else {
            this.taxUnitMap.putAll(taxUnitMap);
        }
    }

    /**
     * Same merge rule as addTaxUnitMap: copy on first use, then putAll, with the later entity
     * winning for a repeated id.
     */
    public void addItemMap(Map<Long, TaxItemEntity> itemMap) {
        if (itemEntityMap == null) {
            itemEntityMap = Maps.newHashMap(itemMap);
        } else {
            itemEntityMap.putAll(itemMap);
        }
    }

    /**
     * Same merge rule as addTaxUnitMap, applied to categories.
     */
    public void addCategoryMap(Map<Long, TaxCategoryEntity> categoryMap) {
        if (categoryEntityMap == null) {
            categoryEntityMap = Maps.newHashMap(categoryMap);
        } else {
            categoryEntityMap.putAll(categoryMap);
        }
    }

    // 获取本批次中尚未加载的个税种类
    public Set<Long> newCategoriesOfThisBatch() {
        Set<Long> categoriesOfThisBatch = getTempParam("taxCategoryIds");
        if (CollectionUtils.isEmpty(categoriesOfThisBatch)) {
            return categoriesOfThisBatch;
        }
        if (!CollectionUtils.isEmpty(categoryEntityMap)) {
            categoriesOfThisBatch.removeAll(categoryEntityMap.keySet());
        }
        return categoriesOfThisBatch;
    }

    /**
     * Prefers the tax period's year-month. The pay date is converted only when no tax period is
     * set.
     */
    public int yearMonth() {
        if (getTaxPeriod() == null) {
            return SitDateUtil.toYearMonth(getPayDate());
        }
        return getTaxPeriod().yearMonth();
    }

    /**
     * The size hint is used only when the map is first created. Later calls return the existing
     * map whatever size is passed.
     */
    public Map<String, Long> computeTaxFileOfDataKeyIfAbsent(int size) {
        if (taxFileOfDataKey == null) {
            taxFileOfDataKey = Maps.newHashMapWithExpectedSize(size);
        }
        return taxFileOfDataKey;
    }

    /**
     * Lazy creation with the same size-hint rule. This map is also filled by generateTaxCalUnitMap
     * and read by getDataKey.
     */
    public Map<Long, String> computeDataKeyOfTaxFileIfAbsent(int size) {
        if (dataKeyOfTaxFile == null) {
            dataKeyOfTaxFile = Maps.newHashMapWithExpectedSize(size);
        }
        return dataKeyOfTaxFile;
    }

    /**
     * Returns the same field as computeTaxTaskOfTaxUnitIfAbsent, so either method can be used to
     * fill the unit-to-task map.
     */
    public Map<Long, Long> computeTaxTaskOfUnitIfAbsent(int size) {
        if (taxTaskOfTaxUnitMap == null) {
            taxTaskOfTaxUnitMap = Maps.newHashMapWithExpectedSize(size);
        }
        return taxTaskOfTaxUnitMap;
    }

    /**
     * Lazy creation of the item map. Entries written into the returned map are the ones later seen
     * by validateCatAndItem and itemMapOf.
     */
    public Map<Long, TaxItemEntity> computeItemEntityMapIfAbsent(int size) {
        if (itemEntityMap == null) {
            itemEntityMap = Maps.newHashMapWithExpectedSize(size);
        }
        return itemEntityMap;
    }

    /**
     * Lazy creation of the transient formula map that getFormulaEntity reads.
     */
    public Map<Long, TaxCalFormulaEntity> computeTaxItemFormulaIfAbsent(int size) {
        if (formulaEntityMap == null) {
            formulaEntityMap = Maps.newHashMapWithExpectedSize(size);
        }
        return formulaEntityMap;
    }

    /**
     * Lazy creation of the rule map. getCalRuleEntity reads it without a null check, so it must be
     * created before any rule lookup.
     */
    public Map<Long, CalRuleEntity> computeCalRuleIfAbsent(int size) {
        if (calRuleEntityMap == null) {
            calRuleEntityMap = Maps.newHashMapWithExpectedSize(size);
        }
        return calRuleEntityMap;
    }

    /**
     * Lazy creation of the task map. generateTaxCalUnitMap sizes dataKeyOfTaskMap from it and
     * needs it to be set.
     */
    public Map<Long, TaxTaskEntity> computeTaxTaskIfAbsent(int size) {
        if (taskEntityMap == null) {
            taskEntityMap = Maps.newHashMapWithExpectedSize(size);
        }
        return taskEntityMap;
    }

    /**
     * Returns the same field as computeTaxTaskOfUnitIfAbsent.
     */
    public Map<Long, Long> computeTaxTaskOfTaxUnitIfAbsent(int size) {
        if (taxTaskOfTaxUnitMap == null) {
            taxTaskOfTaxUnitMap = Maps.newHashMapWithExpectedSize(size);
        }
        return taxTaskOfTaxUnitMap;
    }

    /**
     *
     * @param srcDataKeyOfUnit 纳税单位对应的数据批次
     * @param dataOfDataKey 数据批次对应的计税数据
     */
    public void generateTaxCalUnitMap(Map<Long, List<String>> srcDataKeyOfUnit, Map<String, Map<String, Object>> dataOfDataKey) {
        dataKeyOfTaskMap = dataKeyOfTaskMap == null ? Maps.newHashMapWithExpectedSize(taskEntityMap.size()) : dataKeyOfTaskMap;
        dataKeyOfTaxFile = dataKeyOfTaxFile == null ? Maps.newHashMapWithExpectedSize(dataOfDataKey.size()) : dataKeyOfTaxFile;
        taxFileOfDataKey = taxFileOfDataKey == null ? Maps.newHashMapWithExpectedSize(dataOfDataKey.size()) : taxFileOfDataKey;
        Map<String, TaxCalUnit> bizDataMap = computeBizDataIfAbsent(dataOfDataKey.size());
        for (Map.Entry<Long, List<String>> entry : srcDataKeyOfUnit.entrySet()) {
            Long taxUnitId = entry.getKey();
            List<String> srcDataKeys = entry.getValue();
            for (String srcDataKey : srcDataKeys) {
                TaxCalUnit calUnit = new TaxCalUnit();
                // A data key already present in bizData is replaced by a fresh unit.
                bizDataMap.put(srcDataKey, calUnit);
                Map<String, Object> calRecord = dataOfDataKey.get(srcDataKey);
                Long taxFileId = (Long) calRecord.get("taxFileId");
                // If two keys share a tax file id, this map keeps the last key, while
                // taxFileOfDataKey keeps both.
                dataKeyOfTaxFile.put(taxFileId, srcDataKey);
                taxFileOfDataKey.put(srcDataKey, taxFileId);
                calUnit.setSrcData(calRecord);
                calUnit.setTaxFileId(taxFileId);
                calUnit.setTaxUnitId(taxUnitId);
                calUnit.setSrcDataKey(srcDataKey);
                Set<Long> taxCategoryIds = (Set<Long>) calRecord.get("taxCategoryIds");
                calUnit.addCatIds(taxCategoryIds);
            }
            Long taxTaskId = taxTaskOfTaxUnitMap.get(taxUnitId);
            // A unit with no tax task is filed under task 0. All its keys fail with
            // TAX_TASK_NOT_EXISTS, and the message is stored as task 0's failure, so keys of later
            // such units, and resultData's replay, fail too.
            if (taxTaskId == null) {
                taxTaskId = 0L;
                CalFailTypeEnum.FailInstance instance = CalFailTypeEnum.TAX_TASK_NOT_EXISTS.of(ResManager.loadKDString("纳税单位对应的个税任务不存在。", "TaxCalContext_0", "sit-sitbp-common", new Object[0]));
                bizFailByDataKeys(instance, srcDataKeys);
                taxTaskFail(DefaultBizMessage.from(instance), 0L);
            }
            // Keys are appended, so several units that share a task build one combined list for
            // it.
            List<String> srcDataKeyOfTask = dataKeyOfTaskMap.computeIfAbsent(taxTaskId, ky -> Lists.newArrayListWithExpectedSize(srcDataKeys.size()));
            srcDataKeyOfTask.addAll(srcDataKeys);
            // Failures recorded for the unit or its task before this call reach the keys here.
            // Ones recorded afterward need taxTaskFail or taxTaskMsgRecover.
            BizMessage failMsg = taxUnitFailMsg(taxUnitId);
            // 纳税单位级别的异常信息同步到数据批次
            if (failMsg != null) {
                bizFailByDataKeys(failMsg, srcDataKeys);
            }
            failMsg = taxTaskFailMsg(taxTaskId);
            // 纳税任务级别的异常信息同步到数据批次
            if (failMsg != null) {
                bizFailByDataKeys(failMsg, srcDataKeys);
            }
        }
    }

    /**
     * Stored per formula id only. No data key is marked failed here.
     */
    public void formulaFail(BizMessage message, Long formulaId) {
        if (formulaFailMsg == null) {
            formulaFailMsg = Maps.newHashMapWithExpectedSize(32);
        }
        DefaultBizMessage from = DefaultBizMessage.from(message);
        formulaFailMsg.put(formulaId, from);
    }

    /**
     * If the task's keys are already registered they fail at once. Otherwise the stored message is
     * applied later by generateTaxCalUnitMap or taxTaskMsgRecover.
     */
    public void taxTaskFail(BizMessage message, Long taxTaskId) {
        if (taxTaskFailMsg == null) {
            taxTaskFailMsg = Maps.newHashMapWithExpectedSize(8);
        }
        DefaultBizMessage from = DefaultBizMessage.from(message);
        taxTaskFailMsg.put(taxTaskId, from);
        if (dataKeyOfTaskMap == null) {
            return;
        }
        List<String> srcDataKeys = dataKeyOfTaskMap.get(taxTaskId);
        if (CollectionUtils.isEmpty(srcDataKeys)) {
            return;
        }
        bizFailByDataKeys(from, srcDataKeys);
    }

    /**
     * Re-applies every stored task failure to that task's current keys. Tasks with no keys are
     * skipped, and nothing happens before dataKeyOfTaskMap exists.
     */
    public void taxTaskMsgRecover() {
        if (CollectionUtils.isEmpty(taxTaskFailMsg) || dataKeyOfTaskMap == null) {
            return;
        }
        for (Map.Entry<Long, DefaultBizMessage> entry : taxTaskFailMsg.entrySet()) {
            List<String> srcDataKeys = dataKeyOfTaskMap.get(entry.getKey());
            if (CollectionUtils.isEmpty(srcDataKeys)) {
                continue;
            }
            bizFailByDataKeys(entry.getValue(), srcDataKeys);
        }
    }

    /**
     * Every unit in the set shares one converted message instance. It is only stored; keys fail
     * when generateTaxCalUnitMap processes the unit. The set size sizes the map only on first
     * creation.
     */
    public void taxUnitFail(BizMessage message, Set<Long> taxUnitSet) {
        if (taxUnitFailMsg == null) {
            taxUnitFailMsg = Maps.newHashMapWithExpectedSize(taxUnitSet.size());
        }
        final DefaultBizMessage from = DefaultBizMessage.from(message);
        taxUnitSet.forEach(ele-> {
            taxUnitFailMsg.put(ele, from);
        });
    }

    /**
     * Single-unit form. Also only stores the message for generateTaxCalUnitMap to apply.
     */
    public void taxUnitFail(BizMessage message, Long taxUnitId) {
        if (taxUnitFailMsg == null) {
            taxUnitFailMsg = Maps.newHashMapWithExpectedSize(16);
        }
        DefaultBizMessage from = DefaultBizMessage.from(message);
        taxUnitFailMsg.put(taxUnitId, from);
    }

    /**
     * Builds a fresh failure from the enum and description for each key through
     * doBizFailByDataKey.
     */
    public void bizFailByDataKeys(CalFailTypeEnum message, Collection<String> srcDataKeys, String desc) {
        computeBizMsgIfAbsent(srcDataKeys.size());
        srcDataKeys.forEach(ele -> doBizFailByDataKey(ele, message, desc));
    }

    /**
     * Each file id is turned into its data key through dataKeyOfTaxFile, which must already be
     * filled.
     */
    public void bizFailByFileIds(BizMessage message, Collection<Long> taxFileIds) {
        this.computeBizMsgIfAbsent(taxFileIds.size());
        taxFileIds.forEach(ele -> doBizFailByDataKey(message, this.getDataKey(ele)));
    }

    /**
     * Resolves the file id to its data key and then fails that single unit.
     */
    public void calUnitFailByFileId(BizMessage message, Long taxFileId) {
        calUnitFailByDataKey(message, getDataKey(taxFileId));
    }

    /**
     * The 16 is only the initial size hint if the message map does not exist yet.
     */
    public void calUnitFailByDataKey(BizMessage message, String srcDataKey) {
        computeBizMsgIfAbsent(16);
        doBizFailByDataKey(message, srcDataKey);
    }

    /**
     * Wraps the enum and description into a failure instance and delegates to the inherited
     * message-based overload.
     */
    public void doBizFailByDataKey(String srcDataKey, CalFailTypeEnum message, String desc) {
        doBizFailByDataKey(message.of(desc), srcDataKey);
    }

    /**
     * Returns null when the file map is not built yet or the file id has no data key.
     */
    public TaxCalUnit calUnitOfIFiled(Long taxFileId) {
        if (dataKeyOfTaxFile == null) {
            return null;
        }
        String srcDataKey = dataKeyOfTaxFile.get(taxFileId);
        if (StringUtils.isEmpty(srcDataKey)) {
            return null;
        }
        return bizDataOf(srcDataKey);
    }

    public BizMessage taxTaskFailMsg(Long taxTaskId) {
        return taxTaskFailMsg == null ? null : taxTaskFailMsg.get(taxTaskId);
    }

    public BizMessage taxUnitFailMsg(Long taxUnitId) {
        return taxUnitFailMsg == null ? null : taxUnitFailMsg.get(taxUnitId);
    }

    public TaxUnitEntity taxUnitEntity(Long taxUnitId) {
        return taxUnitMap == null ? null : taxUnitMap.get(taxUnitId);
    }

    /**
     * A unit counts as loaded if its entity is present or a failure was already recorded for it.
     */
    public boolean isTaxUnitLoaded(Long taxUnitId) {
        return taxUnitEntity(taxUnitId) != null || taxUnitFailMsg(taxUnitId) != null;
    }

    /**
     * True only when both currencies are set and their ids differ, e.g. ids 1 and 2 give true,
     * equal ids give false, and either currency missing gives false.
     */
    public boolean isNeedRateExchange() {
        return currency != null && rawCurrency != null
                && !ObjectUtils.nullSafeEquals(currency.getId(), rawCurrency.getId());
    }

    public TaxTaskEntity getTaskById(Long taxTaskId) {
        return taskEntityMap == null ? null : taskEntityMap.get(taxTaskId);
    }

    /**
     * Works on a copy of bizData, so removing keys does not touch the context. Requested keys that
     * are unknown are simply absent.
     */
    public Map<String, TaxCalUnit> bizDataOf(List<String> srcDataKeys) {
        Map<String, TaxCalUnit> result = Maps.newHashMap(bizData());
        result.keySet().retainAll(srcDataKeys);
        return result;
    }

    /**
     * Plain lookup with no null guard. The rule map must be created first.
     */
    public CalRuleEntity getCalRuleEntity(Long calRuleId) {
        return calRuleEntityMap.get(calRuleId);
    }

    /**
     * Plain lookup. The formula map is transient and must be filled again after deserialization.
     */
    public TaxCalFormulaEntity getFormulaEntity(Long formulaId) {
        return formulaEntityMap.get(formulaId);
    }

    /**
     * Plain lookup. Requires dataKeyOfTaxFile to be built, normally by generateTaxCalUnitMap.
     */
    public String getDataKey(Long taxFileId) {
        return dataKeyOfTaxFile.get(taxFileId);
    }

    /**
     * With no task mapping yet, returns a read-only view that maps only task 0 to all current data
     * keys, building a new list on each get.
     */
    public Map<Long, List<String>> dataKeyOfTaskMap() {
        if (CollectionUtils.isEmpty(dataKeyOfTaskMap) && bizData() != null) {
            return Maps.asMap(Sets.newHashSet(0L),key-> Lists.newArrayList(bizData().keySet()));
        }
        return dataKeyOfTaskMap;
    }

    /**
     * Replaces the whole task-to-keys map, which changes what taxTaskFail and taxTaskMsgRecover
     * mark.
     */
    public void dataKeyOfTaskMap(Map<Long, List<String>> dataTaskMap) {
        dataKeyOfTaskMap = dataTaskMap;
    }

    /**
     * When built, returns the live key set of dataKeyOfTaxFile; otherwise returns a new empty set.
     */
    public Set<Long> taxFileIds() {
        return dataKeyOfTaxFile == null ? Sets.newHashSet() : dataKeyOfTaxFile.keySet();
    }

    /**
     * Keys with no known file id are skipped, so the result can be smaller than the input.
     */
    public Set<Long> taxFileIdsOf(Collection<String> srcDataKeys) {
        if (CollectionUtils.isEmpty(taxFileOfDataKey)) {
            return Sets.newHashSet();
        }
        Set<Long> result = Sets.newHashSetWithExpectedSize(srcDataKeys.size());
        for (String srcDataKey : srcDataKeys) {
            Long taxFileId = taxFileOfDataKey.get(srcDataKey);
            if (taxFileId != null) {
                result.add(taxFileId);
            }
        }
        return result;
    }

    /**
     * Re-keys the given units by tax file id and drops units whose data key has no file id.
     */
    public Map<Long, TaxCalUnit> taxCalUnitOfFile(Map<String, TaxCalUnit> calUnitMap) {
        if (CollectionUtils.isEmpty(taxFileOfDataKey) || CollectionUtils.isEmpty(calUnitMap)) {
            return Maps.newHashMap();
        }
        Map<Long, TaxCalUnit> result = Maps.newHashMapWithExpectedSize(calUnitMap.size());
        for (Map.Entry<String, TaxCalUnit> entry : calUnitMap.entrySet()) {
            Long taxFileId = taxFileOfDataKey.get(entry.getKey());
            if (taxFileId != null) {
                result.put(taxFileId, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Copies on first use and merges afterward. Duplicates collapse because it is a set.
     */
    public void addNewTaxCategories(Collection<Long> newTaxCategories) {
        if (newCategories == null) {
            newCategories = Sets.newHashSet(newTaxCategories);
        } else {
            newCategories.addAll(newTaxCategories);
        }
    }

    /**
     * Joins names with the locale delimiter and falls back to the raw id when a unit is unknown.
     * E.g. ids 1 and 2 with only 1 known as "A" give "A，2" in Chinese locales. The trailing
     * delimiter is trimmed.
     */
    public String taxUnitNames(Long ...taxUnits) {
        StringBuilder sb = new StringBuilder();
        String splitChar = getMultiLangDelimiter();
        for (Long taxUnitId : taxUnits) {
            TaxUnitEntity taxUnit = taxUnitMap == null ? null : taxUnitMap.get(taxUnitId);
            sb.append(taxUnit == null ? taxUnitId : taxUnit.localName()).append(splitChar);
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - splitChar.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * Same join as taxUnitNames, using each category's localized name or its id.
     */
    public String taxCategoryNames(Long ...catIds) {
        StringBuilder sb = new StringBuilder();
        String splitChar = getMultiLangDelimiter();
        for (Long catId : catIds) {
            TaxCategoryEntity cat = categoryEntityMap == null ? null : categoryEntityMap.get(catId);
            sb.append(cat == null ? catId : cat.getNameLocaleString()).append(splitChar);
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - splitChar.length(), sb.length());
        }

        return sb.toString();
    }

    /**
     * Same join as taxUnitNames, using each item's localized name or its id.
     */
    public String taxItemNames(Long ...itemIds) {
        StringBuilder sb = new StringBuilder();
        String splitChar = getMultiLangDelimiter();
        for (Long itemId : itemIds) {
            TaxItemEntity item = itemEntityMap == null ? null : itemEntityMap.get(itemId);
            sb.append(item == null ? itemId : item.getNameLocaleString()).append(splitChar);
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - splitChar.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * Returns a new map of the items whose isCategory accepts the category id. It is empty when no
     * items are loaded.
     */
    public Map<Long, TaxItemEntity> itemMapOf(Long taxCategoryId) {
        if (itemEntityMap == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<Long, TaxItemEntity> res = Maps.newHashMapWithExpectedSize(itemEntityMap.size());
        for (Map.Entry<Long, TaxItemEntity> entry : itemEntityMap.entrySet()) {
            if (entry.getValue().isCategory(taxCategoryId)) {
                res.put(entry.getKey(), entry.getValue());
            }
        }
        return res;
    }

    /**
     * True for a dotted path that does not start with a dot and does not end in ".id": "org.name"
     * gives true, while "org.id", ".name" and "name" give false.
     */
    public boolean calItemUnicodeNeedBaseDataConvert(String prop) {
        return prop != null && prop.indexOf('.') > 0 && !prop.endsWith(".id");
    }

    /**
     * Clearing the business data also turns validation off, so it must be set again for the next
     * data set.
     */
    @Override
    public void clearBizData() {
        super.clearBizData();
        setValidate(false);
    }

    /**
     * Simplified and traditional Chinese get a full-width comma; every other language gets an
     * ASCII comma.
     */
    private static String getMultiLangDelimiter() {
        Lang lang = Lang.get();
        return Lang.zh_CN == lang || Lang.zh_TW == lang ? "，" : ",";
    }

    public String getCalTaskNumber() {
        return calTaskNumber;
    }

    public void setCalTaskNumber(String calTaskNumber) {
        this.calTaskNumber = calTaskNumber;
    }

    public String getCalTaskName() {
        return calTaskName;
    }

    public void setCalTaskName(String calTaskName) {
        this.calTaskName = calTaskName;
    }

    public Long getRawTaskId() {
        return rawTaskId;
    }

    public void setRawTaskId(Long rawTaskId) {
        this.rawTaskId = rawTaskId;
    }

    public CurrencyEntity getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }

    public CurrencyEntity getRawCurrency() {
        return rawCurrency;
    }

    public void setRawCurrency(CurrencyEntity rawCurrency) {
        this.rawCurrency = rawCurrency;
    }

    public boolean isMergeRawData() {
        return mergeRawData;
    }

    public void setMergeRawData(boolean mergeRawData) {
        this.mergeRawData = mergeRawData;
    }

    public boolean isCancelOp() {
        return cancelOp;
    }

    public void setCancelOp(boolean cancelOp) {
        this.cancelOp = cancelOp;
    }

    public Map<Long, Long> getTaxTaskOfTaxUnitMap() {
        return taxTaskOfTaxUnitMap;
    }

    /**
     * Must be set, or filled through a compute method, before generateTaxCalUnitMap, which reads
     * it without a null check.
     */
    public void setTaxTaskOfTaxUnitMap(Map<Long, Long> taxTaskOfTaxUnitMap) {
        this.taxTaskOfTaxUnitMap = taxTaskOfTaxUnitMap;
    }

    public Map<Long, TaxTaskEntity> getTaskEntityMap() {
        return taskEntityMap;
    }

    /**
     * Must be set before generateTaxCalUnitMap, which sizes the task-to-keys map from it.
     */
    public void setTaskEntityMap(Map<Long, TaxTaskEntity> taskEntityMap) {
        this.taskEntityMap = taskEntityMap;
    }

    public Map<Long, TaxCategoryEntity> getCategoryEntityMap() {
        return categoryEntityMap;
    }

    public void setCategoryEntityMap(Map<Long, TaxCategoryEntity> categoryEntityMap) {
        this.categoryEntityMap = categoryEntityMap;
    }

    public Map<Long, DefaultBizMessage> getTaxTaskFailMsg() {
        return taxTaskFailMsg;
    }

    public void setTaxTaskFailMsg(Map<Long, DefaultBizMessage> taxTaskFailMsg) {
        this.taxTaskFailMsg = taxTaskFailMsg;
    }

    public Map<Long, DefaultBizMessage> getTaxUnitFailMsg() {
        return taxUnitFailMsg;
    }

    public void setTaxUnitFailMsg(Map<Long, DefaultBizMessage> taxUnitFailMsg) {
        this.taxUnitFailMsg = taxUnitFailMsg;
    }

    public Map<Long, TaxItemEntity> getItemEntityMap() {
        return itemEntityMap;
    }

    public void setItemEntityMap(Map<Long, TaxItemEntity> itemEntityMap) {
        this.itemEntityMap = itemEntityMap;
    }

    public Map<Long, CalRuleEntity> getCalRuleEntityMap() {
        return calRuleEntityMap;
    }

    public void setCalRuleEntityMap(Map<Long, CalRuleEntity> calRuleEntityMap) {
        this.calRuleEntityMap = calRuleEntityMap;
    }

    public Map<Long, TaxCalFormulaEntity> formulaEntityMap() {
        return formulaEntityMap;
    }

    @JsonIgnore
    public Map<Long, TaxCalFormulaEntity> getFormulaEntityMap() {
        return formulaEntityMap;
    }

    public Map<Long, AccumulatorInfo> getAccInfoMap() {
        return accInfoMap;
    }

    public void setAccInfoMap(Map<Long, AccumulatorInfo> accInfoMap) {
        this.accInfoMap = accInfoMap;
    }

    public Set<Long> getNewCategories() {
        return newCategories;
    }

    public void setNewCategories(Set<Long> newCategories) {
        this.newCategories = newCategories;
    }

    public Map<Long, TaxUnitEntity> getTaxUnitMap() {
        return taxUnitMap;
    }

    public void setTaxUnitMap(Map<Long, TaxUnitEntity> taxUnitMap) {
        this.taxUnitMap = taxUnitMap;
    }

    public Map<Long, DefaultBizMessage> getFormulaFailMsg() {
        return formulaFailMsg;
    }

    public void setFormulaFailMsg(Map<Long, DefaultBizMessage> formulaFailMsg) {
        this.formulaFailMsg = formulaFailMsg;
    }

    public boolean isValidate() {
        return validate;
    }

    /**
     * clearBizData resets this to false.
     */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }
}
