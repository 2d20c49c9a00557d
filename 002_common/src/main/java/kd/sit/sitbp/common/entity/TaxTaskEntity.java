/*
 * Holds an in-memory copy of one tax task record: status flags, tax period, tax units, tax
 * categories and their groups, per-category calculation rule ids, income-item split algorithms and
 * supported foreign currencies. initBy copies all of these from a platform DynamicObject, while
 * lightWeightInitBy copies only id, number, name, status flags, units and period. Both finish by
 * indexing the raw record and its category and unit rows in a transient runtime map, so callers
 * can fetch those rows back by id. Lookup methods answer from the copied fields. Tax items are
 * attached later through setTaxItemMap or addTaxItemMap, after categories exist, so that income
 * items can be linked to their category.
 */
package kd.sit.sitbp.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.api.DataFilter;
import kd.sit.sitbp.common.enums.TaxTaskStatusEnum;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;
import kd.sit.sitbp.common.exchangerate.ExchangeRateInfo;

public class TaxTaskEntity implements Serializable {

    /**
     * Explicit version id for Java serialization; runtimeObjMap is transient and is not part of
     * the serialized form.
     */
    private static final long serialVersionUID = -8193945266761691057L;

    /**
     * Entity key of the task record; both cacheKey methods put it in front of the task id.
     */
    public static final String ENTITY_NAME = "itc_taxtask";

    private Long id;

    private Long countryId;

    private Long createOrgId;

    /**
     * Copied from the record's endstatus field; isEnd and isEndStatus both return it.
     */
    private boolean endStatus;

    /**
     * Status code compared with TaxTaskStatusEnum in isDeclared and isPrepared.
     */
    private String taskStatus;

    private String number;

    /**
     * Locale-to-text map; initBy stores the record's LocaleString here directly, which compiles
     * because LocaleString is a Map of strings.
     */
    private Map<String, String> name;

    /**
     * Record status code; isAvailable treats "D" and "E" as unavailable.
     */
    private String dataStatus;

    /**
     * Task type code compared with TaxTaskTypeEnum codes in isPrepared and isLocalCal.
     */
    private String taxTaskType;

    private boolean enable;

    private TaxPeriodEntity taxPeriodEntity;

    private Date declareEndDate;
    /**
     * 税种集合
     */
    private List<TaxCategoryEntity> taxCategoryEntityList;

    /**
     * 税组集合
     */
    private List<TaxGroupEntity> taxGroupList;

    /**
     * 纳税主体
     */
    private Map<Long, TaxUnitEntity> taxUnitMap;
    /**
     * 税种-所得项目-所得拆分算法集合
     */
    private Map<Long, Map<Long, String>> taxItemSplitEntityMapMap;
    /**
     * 税种-核定课税算法Map
     */
    private Map<Long, String> netTaxAlgoMap;

    /**
     * 基础数据-所得项目
     */
    private Map<Long, TaxItemEntity> taxItemMap;

    /**
     * 帐套集合
     */
    private Set<Long> accSet;

    /**
     * 被导入的计算任务
     */
    private List<Long> rawCalTaskIds;

    /**
     * 税种-算税规则id
     */
    private Map<Long, Long> calRuleIdMap;
    /**
     * Per category id, the calrulebo id read in initBy; its key set is what categoriesDiv compares
     * new categories against.
     */
    private Map<Long, Long> calRuleBoIdMap;

    /**
     * 税种-税处理点-计算公式
     */
    private Map<Long, Map<Long, Long>> taxCategoryCalFormulaIdMap;
    /**
     * 汇率表id
     */
    private Long exrateTableId;
    /**
     * 汇率信息缓存
     */
    @JsonIgnore
    private Map<Long, ExchangeRateInfo> exchangeRateInfoMap;

    /**
     * 支持币种
     */
    private Set<Long> fCurrencyId;

    /**
     * 汇率日期
     */
    private Date exrateDate;

    /**
     * 来源应用
     */
    private String fromAppId;


    /**
     * Copied from the isneeddeclare field, and set only by initBy.
     */
    private boolean needDeclare;

    /**
     * Index of the raw record and its rows, keyed "taxTask", "CT" plus category id and "UT" plus
     * unit id; being transient, it is null after Java deserialization until initRunTimeObj and
     * taxTask rebuild it.
     */
    private transient Map<String, DynamicObject> runtimeObjMap;

    /**
     * Builds the cache key for any task id without an instance, e.g. task id 1001 gives
     * "itc_taxtask_1001"; the instance cacheKey yields the same string for its own id.
     */
    public static String cacheKey(Long taskId) {
        return ENTITY_NAME + "_" + taskId;
    }

    /**
     * Returns null for a category with no row on the task; this map is filled by initBy only when
     * the task has category rows.
     */
    public Long getCalRuleId(Long categoryId) {
        return calRuleIdMap.get(categoryId);
    }

    public Long getCalRuleBoId(Long categoryId) {
        return calRuleBoIdMap.get(categoryId);
    }

    /**
     * Replaces the runtime map with a new empty one of the given initial capacity and returns this
     * for chaining; it must run before taxTask(DynamicObject), which writes into the map.
     */
    public TaxTaskEntity initRunTimeObj(int size) {
        runtimeObjMap = new HashMap<>(size);
        return this;
    }

    /**
     * Creates the outer map and the category's inner map on first use, so the result is never null
     * and anything written to it stays in this entity.
     */
    public Map<Long, String> getTaxItemSplitEntityMap(Long categoryId) {
        if (taxItemSplitEntityMapMap == null) {
            taxItemSplitEntityMapMap = Maps.newHashMapWithExpectedSize(16);
        }
        return taxItemSplitEntityMapMap.computeIfAbsent(categoryId, ky -> Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * Indexes the record under "taxTask", each category row under "CT" plus its category id (e.g.
     * "CT12") and each unit row under "UT" plus its unit id. The prefixes keep equal category and
     * unit ids apart in the one map; a repeated id keeps the last row.
     */
    public void taxTask(DynamicObject taxTask) {
        runtimeObjMap.put("taxTask", taxTask);
        DynamicObjectCollection catColl = taxTask.getDynamicObjectCollection("taxtaskcatgentry");
        for (DynamicObject cat : catColl) {
            runtimeObjMap.put("CT" + cat.get("taxcategory.id"), cat);
        }
        DynamicObjectCollection unitColl = taxTask.getDynamicObjectCollection("taxtaskunitentry");
        for (DynamicObject unit : unitColl) {
            runtimeObjMap.put("UT" + unit.get("taxunit.id"), unit);
        }
    }

    /**
     * Null both before initRunTimeObj has run and after deserialization, since the map is
     * transient.
     */
    public DynamicObject taxTask() {
        if (runtimeObjMap == null) {
            return null;
        }
        return runtimeObjMap.get("taxTask");
    }

    /**
     * Reads the period straight from the stored record, not from taxPeriodEntity, so the runtime
     * map must already be built.
     */
    public DynamicObject taxPeriod() {
        DynamicObject task = runtimeObjMap.get("taxTask");
        if (task == null) {
            return null;
        }
        return task.getDynamicObject("taxperiod");
    }

    /**
     * Returns the category row indexed by taxTask(DynamicObject), or null if that category is not
     * on the task.
     */
    public DynamicObject taxCatObj(Long catId) {
        return runtimeObjMap.get("CT" + catId);
    }

    /**
     * Same lookup for unit rows, under the "UT" prefix.
     */
    public DynamicObject taxUnitObj(Long unitId) {
        return runtimeObjMap.get("UT" + unitId);
    }

    public String cacheKey() {
        return ENTITY_NAME + "_" + id;
    }

    /**
     * 获取任务是否结束状态
     * 
     * @return true结束false未结束
     */
    public boolean isEnd() {
        return this.endStatus;
    }

    /**
     * 是否可用
     *
     * @return true可用false不可用
     */
    public boolean isAvailable() {
        // A task with enable false is never available; a null dataStatus does not block it.
        return enable && !"D".equals(dataStatus)
                        && !"E".equals(dataStatus);
    }

    /**
     * 是否 模拟的任务实例
     *
     * @return true 模拟
     */
    public boolean isMock() {
        // initBy and lightWeightInitBy set id 0 when given a null record, so such an instance
        // reports true here; id must be non-null before this is called.
        return getId().longValue() == 0L;
    }

    public boolean isDeclared() {
        return TaxTaskStatusEnum.DATA_DECLARED.match(taskStatus);
    }

    /**
     * An import-type task counts as prepared whatever its status; other types need a status
     * matching SAD_PREPARED.
     */
    public boolean isPrepared() {
        return TaxTaskTypeEnum.TAX_IMPORT.getCode().equals(getTaxTaskType())
                        || TaxTaskStatusEnum.SAD_PREPARED.match(taskStatus);
    }

    public boolean isLocalCal() {
        return TaxTaskTypeEnum.LOCAL_CAL.getCode().equals(getTaxTaskType());
    }

    /**
     * Any currency id other than null or 0 must be in fCurrencyId, which only initBy fills, from
     * the foreigncurrency rows.
     */
    public boolean isSupportCurrency(Long currency) {
        if (currency == null || currency == 0) {
            // 未指定币种直接通过
            return true;
        }
        return fCurrencyId.contains(currency);
    }

    public String getBizStatusName() {
        return null;
    }

    /**
     * 0 stands for no period when taxPeriodEntity is unset; otherwise the value comes from
     * TaxPeriodEntity.yearMonth.
     */
    public int yearMonth() {
        if (taxPeriodEntity == null) {
            return 0;
        }
        return taxPeriodEntity.yearMonth();
    }

    /**
     * Returns a new array of unit ids in HashMap iteration order, so the order is not stable; the
     * array is empty when no units were loaded.
     */
    public Long[] taxUnitIds() {
        if (taxUnitMap == null) {
            return new Long[0];
        }
        return new ArrayList<>(taxUnitMap.keySet()).toArray(new Long[0]);
    }

    /**
     * A null or empty key returns the first category in load order; otherwise it matches the
     * category number ignoring case, e.g. "iit" matches "IIT". Returns null when nothing matches
     * or no categories are loaded.
     */
    public TaxCategoryEntity getTaxCategory(String key) {
        if (CollectionUtils.isEmpty(taxCategoryEntityList)) {
            return null;
        }
        if (StringUtils.isEmpty(key)) {
            return taxCategoryEntityList.get(0);
        }
        // 不区分大小写
        for (TaxCategoryEntity item : taxCategoryEntityList) {
            if (key.equalsIgnoreCase(item.getNumber())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Works in two passes: first it gathers the ids of categories whose group id equals groupId,
     * then it adds each tax item belonging to any of them. The break adds an item once even if it
     * belongs to several of the group's categories. The category list must be loaded and groupId
     * must be non-null.
     */
    public List<TaxItemEntity> getTaxItemOfGroup(Long groupId) {
        ArrayList<TaxItemEntity> result = new ArrayList<>(0);
        Set<Long> cats = new HashSet<>(taxCategoryEntityList.size());
        for (TaxCategoryEntity entity : taxCategoryEntityList) {
            if (groupId.equals(entity.getGroupId())) {
                cats.add(entity.getId());
            }
        }
        Map<Long, TaxItemEntity> taxItemMap = getTaxItemMap();
        for (Entry<Long, TaxItemEntity> entry : taxItemMap.entrySet()) {
            TaxItemEntity value = entry.getValue();
            for (Long cat : cats) {
                if (value.isCategory(cat)) {
                    result.add(value);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Scans all attached tax items; the list is empty when none are attached, since getTaxItemMap
     * then returns an empty map.
     */
    public List<TaxItemEntity> getTaxItemOfCat(Long catId) {
        ArrayList<TaxItemEntity> result = new ArrayList<>(0);
        Map<Long, TaxItemEntity> taxItemMap = getTaxItemMap();
        for (Entry<Long, TaxItemEntity> entry : taxItemMap.entrySet()) {
            TaxItemEntity value = entry.getValue();
            if (value.isCategory(catId)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Null or 0 returns the first category in load order; any other id must equal a category id,
     * otherwise the result is null.
     */
    public TaxCategoryEntity getTaxCategory(Long categoryId) {
        if (CollectionUtils.isEmpty(taxCategoryEntityList)) {
            return null;
        }
        if (categoryId == null || categoryId.equals(0L)) {
            // 默认返回第一个
            return taxCategoryEntityList.get(0);
        } else {
            // ID查找
            for (TaxCategoryEntity item : taxCategoryEntityList) {
                if (categoryId.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 新的税种列表相对于本任务 是否有分歧
     *
     * @param newCategories 不可为空
     * @return true 有，但 newCategories 保留的是分歧
     *         false 完全相同
     */
    public boolean categoriesDiv(Set<Long> newCategories) {
        // Removes from the caller's set every category id already in calRuleBoIdMap, so the set is
        // changed in place; e.g. map keys {1, 2} and new {2, 3} leave {3} and return true. With no
        // map entries the set is left as it is, and the result is just whether it has elements.
        if (CollectionUtils.isEmpty(calRuleBoIdMap)) {
            return !CollectionUtils.isEmpty(newCategories);
        }
        newCategories.removeAll(calRuleBoIdMap.keySet());
        return !newCategories.isEmpty();
    }

    /**
     * Same rules as getTaxCategory(String), applied to groups: an empty key gives the first group,
     * otherwise the group number is matched ignoring case.
     */
    public TaxGroupEntity getTaxGroup(String key) {
        if (CollectionUtils.isEmpty(taxGroupList)) {
            return null;
        }
        if (StringUtils.isEmpty(key)) {
            return taxGroupList.get(0);
        }
        // 不区分大小写
        for (TaxGroupEntity item : taxGroupList) {
            if (key.equalsIgnoreCase(item.getNumber())) {
                return item;
            }
        }
        return null;
    }

    /**
     * An id that ObjectUtils.isEmpty reports as empty returns the first group; otherwise the group
     * id must match, or the result is null.
     */
    public TaxGroupEntity getTaxGroup(Long id) {
        if (CollectionUtils.isEmpty(taxGroupList)) {
            return null;
        }
        if (ObjectUtils.isEmpty(id)) {
            return taxGroupList.get(0);
        }
        for (TaxGroupEntity item : taxGroupList) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Full load. A null record yields a mock instance with id 0 and nothing else set. Otherwise
     * scalar fields, units, categories with their groups and rule maps, period, exchange-rate
     * settings and currencies are copied in that order, and the runtime index is built last.
     */
    public TaxTaskEntity initBy(DynamicObject taxTask) {
        if (taxTask == null) {
            setId(0L);
            return this;
        }
        setId(taxTask.getLong("id"));
        setEndStatus(taxTask.getBoolean("endstatus"));
        setTaxTaskType(taxTask.getString("taxtasktype"));
        setNumber(taxTask.getString("number"));
        setName(taxTask.getLocaleString("name"));
        setCreateOrgId(taxTask.getLong("createorg.id"));
        setEnable(taxTask.getBoolean("enable"));
        setDataStatus(taxTask.getString("status"));
        setTaskStatus(taxTask.getString("taskstatus"));
        setDeclareEndDate(taxTask.getDate("declareenddate"));
        setNeedDeclare(taxTask.getBoolean("isneeddeclare"));
        DynamicObjectCollection taxTaskUnitEnt = taxTask.getDynamicObjectCollection("taxtaskunitentry");
        if (!CollectionUtils.isEmpty(taxTaskUnitEnt)) {
            // Unit map keyed by each TaxUnitEntity id; units that share an id keep the last one.
            taxUnitMap = new HashMap<>(taxTaskUnitEnt.size());
            for (DynamicObject obj : taxTaskUnitEnt) {
                TaxUnitEntity taxUnit = TaxUnitEntity.newInstance(obj);
                taxUnitMap.put(taxUnit.getId(), taxUnit);
            }
        }
        DynamicObjectCollection taxTaskCatEnt = taxTask.getDynamicObjectCollection("taxtaskcatgentry");
        if (!CollectionUtils.isEmpty(taxTaskCatEnt)) {
            taxCategoryEntityList = new ArrayList<>(taxTaskCatEnt.size());
            // Groups are derived from the categories, one per distinct group number.
            taxGroupList = new ArrayList<>(3);
            Set<String> groupKeys = new HashSet<>(4);
            // The split and rule maps are keyed by category id; a repeated category id in the rows
            // overwrites the earlier entry.
            taxItemSplitEntityMapMap = new HashMap<>(taxTaskCatEnt.size());
            calRuleIdMap = new HashMap<>(taxTaskCatEnt.size());
            calRuleBoIdMap = new HashMap<>(taxTaskCatEnt.size());
            for (DynamicObject obj : taxTaskCatEnt) {
                TaxCategoryEntity categoryEntity = new TaxCategoryEntity();
                taxCategoryEntityList.add(categoryEntity);
                long catId = obj.getLong("taxcategory.id");
                categoryEntity.setId(catId);
                categoryEntity.setNumber(obj.getString("taxcategory.number"));
                categoryEntity.setName(obj.getLocaleString("taxcategory.name"));
                categoryEntity.setTaxpayerTypeId(obj.getLong("taxcategory.taxpayertype.id"));
                String groupNumber = obj.getString("taxcategory.group.number");
                categoryEntity.setGroupNumber(groupNumber);
                categoryEntity.setGroupId(obj.getLong("taxcategory.group.id"));
                // 获取tax group
                if (groupKeys.add(groupNumber)) {
                    TaxGroupEntity taxGroup = new TaxGroupEntity();
                    taxGroupList.add(taxGroup);
                    taxGroup.setNumber(groupNumber);
                    long groupId = obj.getLong("taxcategory.group.id");
                    taxGroup.setId(groupId);
                    taxGroup.setName(obj.getLocaleString("taxcategory.group.name"));
                    taxGroup.setTaxpayerTypeId(obj.getLong("taxcategory.taxpayertype.id"));
                }
                // Both rule ids are stored for every category row, which is what getCalRuleId,
                // getCalRuleBoId and categoriesDiv later read.
                long calRuleId = obj.getLong("calrule.id");
                long calRuleBoId = obj.getLong("calrulebo.id");
                calRuleIdMap.put(catId, calRuleId);
                calRuleBoIdMap.put(catId, calRuleBoId);
                // 税种和所得项目属于一对多的关系,需要遍历赋值
                DynamicObjectCollection itemDetail = obj.getDynamicObjectCollection("taxtaskitemdetail");
                if (!CollectionUtils.isEmpty(itemDetail)) {
                    // Maps item id to split algorithm class key, one entry per detail row.
                    // Categories without detail rows get no entry here, and
                    // getTaxItemSplitEntityMap creates an empty one on demand.
                    Map<Long, String> taxItemSplitEntityMap = new HashMap<>(itemDetail.size());
                    taxItemSplitEntityMapMap.put(catId, taxItemSplitEntityMap);
                    for (DynamicObject item : itemDetail) {
                        long itemId = item.getLong("taxitem.id");
                        taxItemSplitEntityMap.put(itemId, item.getString("splitalgo.implclasskey"));
                    }
                }
            }
        }
        DynamicObject taxPeriod = taxTask.getDynamicObject("taxperiod");
        if (taxPeriod != null) {
            setTaxPeriodEntity(new TaxPeriodEntity(taxPeriod));
        }
        setExrateDate(taxTask.getDate("exratedate"));
        setExrateTableId(taxTask.getLong("exratetable.id"));
        // Each currency row adds its base data id; the resulting set replaces any earlier
        // fCurrencyId.
        DynamicObjectCollection foreignCurrency = taxTask.getDynamicObjectCollection("foreigncurrency");
        Set<Long> fCurrencyIds = new HashSet<>(foreignCurrency.size());
        for (DynamicObject dy : foreignCurrency) {
            long id = dy.getLong("fbasedataid_id");
            fCurrencyIds.add(id);
        }
        setfCurrencyId(fCurrencyIds);

        // Capacity 2 is only the initial size; the map grows as category and unit rows are added.
        initRunTimeObj(2).taxTask(taxTask);
        return this;
    }

    /**
     * Copies only id, number, name, task status, end status, units and period. Categories, groups,
     * rule maps, currencies, enable and data status keep their defaults, so on a fresh instance
     * isAvailable returns false and getTaxCategory returns null.
     */
    public TaxTaskEntity lightWeightInitBy(DynamicObject taxTask) {
        if (taxTask == null) {
            setId(0L);
            return this;
        }
        setId(taxTask.getLong("id"));
        setNumber(taxTask.getString("number"));
        setName(taxTask.getLocaleString("name"));
        setTaskStatus(taxTask.getString("taskstatus"));
        setEndStatus(taxTask.getBoolean("endstatus"));
        DynamicObjectCollection taxTaskUnitEnt = taxTask.getDynamicObjectCollection("taxtaskunitentry");
        if (!CollectionUtils.isEmpty(taxTaskUnitEnt)) {
            taxUnitMap = new HashMap<>(taxTaskUnitEnt.size());
            for (DynamicObject obj : taxTaskUnitEnt) {
                TaxUnitEntity taxUnit = TaxUnitEntity.newInstance(obj);
                taxUnitMap.put(taxUnit.getId(), taxUnit);
            }
        }
        DynamicObject taxPeriod = taxTask.getDynamicObject("taxperiod");
        if (taxPeriod != null) {
            setTaxPeriodEntity(new TaxPeriodEntity(taxPeriod));
        }

        // Indexes rows as initBy does, so taxCatObj and taxUnitObj still find category and unit
        // rows even though no category entities were built.
        initRunTimeObj(2).taxTask(taxTask);
        return this;
    }

    /**
     * 判断税种是否属于某个税组
     *
     * @param category 税种
     * @param group 税组
     * @return 是否属于该税组
     */
    public boolean categoryInGroup(String category, String group) {
        // The category is resolved by number through getTaxCategory(String), so a null or empty
        // category checks the first category; a category whose group number is null matches only a
        // null group.
        TaxCategoryEntity taxCategory = getTaxCategory(category);
        return taxCategory != null && ObjectUtils.nullSafeEquals(taxCategory.getGroupNumber(), group);
    }

    /**
     * 获取所得项目
     * 
     * @param itemId 所得项目id
     * @return TaxItem
     */
    public TaxItemEntity getTaxItem(Long itemId) {
        // Null when no items are attached or the id is unknown.
        if (taxItemMap == null) {
            return null;
        }
        return taxItemMap.get(itemId);
    }

    /**
     * Both dates come from TaxPeriodEntity and are null when the record had no taxperiod.
     */
    public Date getStartDate() {
        if (taxPeriodEntity == null) {
            return null;
        }
        return taxPeriodEntity.getStartDate();
    }

    public Date getEndDate() {
        if (taxPeriodEntity == null) {
            return null;
        }
        return taxPeriodEntity.getEndDate();
    }

    /**
     * size is used only when the map is first created; later calls return the existing map and
     * ignore it.
     */
    public Map<Long, Map<Long, Long>> computeCalFormulaIdMapIfAbsent(int size) {
        if (taxCategoryCalFormulaIdMap == null) {
            taxCategoryCalFormulaIdMap = Maps.newHashMapWithExpectedSize(size);
        }
        return taxCategoryCalFormulaIdMap;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Map<String, String> getName() {
        return name;
    }

    /**
     * Builds a new LocaleString on each call, from the stored map.
     */
    public LocaleString getNameLocalString() {
        if (name == null) {
            // 另一种初始化下需要number兼容
            return new LocaleString(number);
        }
        return LocaleString.fromMap(name);
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public TaxPeriodEntity getTaxPeriodEntity() {
        return taxPeriodEntity;
    }

    public void setTaxPeriodEntity(TaxPeriodEntity taxPeriodEntity) {
        this.taxPeriodEntity = taxPeriodEntity;
    }

    public List<TaxCategoryEntity> getTaxCategoryEntityList() {
        return taxCategoryEntityList;
    }

    public void setTaxCategoryEntityList(List<TaxCategoryEntity> taxCategoryEntityList) {
        this.taxCategoryEntityList = taxCategoryEntityList;
    }

    public Map<Long, Map<Long, String>> getTaxItemSplitEntityMapMap() {
        return taxItemSplitEntityMapMap;
    }

    public void setTaxItemSplitEntityMapMap(Map<Long, Map<Long, String>> taxItemSplitEntityMapMap) {
        this.taxItemSplitEntityMapMap = taxItemSplitEntityMapMap;
    }

    public List<TaxGroupEntity> getTaxGroupList() {
        return taxGroupList;
    }

    public void setTaxGroupList(List<TaxGroupEntity> taxGroupList) {
        this.taxGroupList = taxGroupList;
    }

    public Map<Long, TaxUnitEntity> getTaxUnitMap() {
        return taxUnitMap;
    }

    public void setTaxUnitMap(Map<Long, TaxUnitEntity> taxUnitMap) {
        this.taxUnitMap = taxUnitMap;
    }

    public boolean isEndStatus() {
        return endStatus;
    }

    public void setEndStatus(boolean endStatus) {
        this.endStatus = endStatus;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getTaxTaskType() {
        return taxTaskType;
    }

    public void setTaxTaskType(String taxTaskType) {
        this.taxTaskType = taxTaskType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Date getDeclareEndDate() {
        return declareEndDate;
    }

    public void setDeclareEndDate(Date declareEndDate) {
        this.declareEndDate = declareEndDate;
    }

    public Map<Long, String> getNetTaxAlgoMap() {
        return netTaxAlgoMap;
    }

    public void setNetTaxAlgoMap(Map<Long, String> netTaxAlgoMap) {
        this.netTaxAlgoMap = netTaxAlgoMap;
    }

    /**
     * When no items are attached this returns a new empty map on each call, so entries put into it
     * are not kept.
     */
    public Map<Long, TaxItemEntity> getTaxItemMap() {
        return taxItemMap == null ? Maps.newLinkedHashMap() : taxItemMap;
    }

    public Map<Long, Long> getCalRuleIdMap() {
        return calRuleIdMap;
    }

    public void setCalRuleIdMap(Map<Long, Long> calRuleIdMap) {
        this.calRuleIdMap = calRuleIdMap;
    }

    /**
     * Each income item sets incomeItem on the category of its first listed category id. Categories
     * must already be loaded, as by initBy, or getTaxCategory finds nothing and no name is set. A
     * null first id selects the first category, following getTaxCategory(Long).
     */
    public void setTaxItemMap(Map<Long, TaxItemEntity> taxItemMap) {
        this.taxItemMap = taxItemMap;
        if (CollectionUtils.isEmpty(taxItemMap)) {
            return;
        }
        // 给TaxCategoryEntity赋上incomeItem。
        for (Entry<Long, TaxItemEntity> entry : taxItemMap.entrySet()) {
            TaxItemEntity value = entry.getValue();
            if (value.isIncomeItem()) {
                List<Long> categories = value.getCategories();
                Long catId = categories.get(0);
                TaxCategoryEntity taxCategory = getTaxCategory(catId);
                if (taxCategory != null) {
                    taxCategory.setIncomeItem(value.getName());
                }
            }
        }

    }

    /**
     * 添加所得项目
     * 
     * @param taxItemMap 所得项目
     */
    public void addTaxItemMap(Map<Long, TaxItemEntity> taxItemMap) {
        // When nothing is attached yet, the caller's map is kept by reference, so later merges
        // write into it; otherwise putAll lets new entries replace ones with the same id. Unlike
        // setTaxItemMap, this sets no incomeItem on categories.
        if (CollectionUtils.isEmpty(taxItemMap)) {
            return;
        }
        if (this.taxItemMap == null) {
            this.taxItemMap = taxItemMap;
        } else {
            this.taxItemMap.putAll(taxItemMap);
        }
    }

    public List<Long> getRawCalTaskIds() {
        return rawCalTaskIds;
    }

    public void setRawCalTaskIds(List<Long> rawCalTaskIds) {
        this.rawCalTaskIds = rawCalTaskIds;
    }

    /**
     * Returns an empty array when no items are attached; otherwise it keeps each item the filter
     * accepts, in map iteration order.
     */
    public TaxItemEntity[] getTaxItems(DataFilter<TaxItemEntity> filter) {
        if (CollectionUtils.isEmpty(taxItemMap)) {
            return new TaxItemEntity[0];
        }
        List<TaxItemEntity> result = new ArrayList<>(taxItemMap.size());
        for (Entry<Long, TaxItemEntity> entry : taxItemMap.entrySet()) {
            if (filter.accept(entry.getValue())) {
                result.add(entry.getValue());
            }
        }
        return result.toArray(new TaxItemEntity[0]);
    }

    public Set<Long> getAccSet() {
        return accSet;
    }

    public void setAccSet(Set<Long> accSet) {
        this.accSet = accSet;
    }

    public Long getExrateTableId() {
        return exrateTableId;
    }

    public void setExrateTableId(Long exrateTableId) {
        this.exrateTableId = exrateTableId;
    }

    /**
     * Excluded from Jackson serialization in both directions, like the field.
     */
    @JsonIgnore
    public Map<Long, ExchangeRateInfo> getExchangeRateInfoMap() {
        return exchangeRateInfoMap;
    }

    @JsonIgnore
    public void setExchangeRateInfoMap(Map<Long, ExchangeRateInfo> exchangeRateInfoMap) {
        this.exchangeRateInfoMap = exchangeRateInfoMap;
    }

    /**
     * Null until initBy runs, or until setfCurrencyId is called.
     */
    public Set<Long> getfCurrencyId() {
        return fCurrencyId;
    }

    public void setfCurrencyId(Set<Long> fCurrencyId) {
        this.fCurrencyId = fCurrencyId;
    }

    public Date getExrateDate() {
        return exrateDate;
    }

    public void setExrateDate(Date exrateDate) {
        this.exrateDate = exrateDate;
    }

    public String getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(String fromAppId) {
        this.fromAppId = fromAppId;
    }

    public boolean isNeedDeclare() {
        return needDeclare;
    }

    public void setNeedDeclare(boolean needDeclare) {
        this.needDeclare = needDeclare;
    }

    public Map<Long, Map<Long, Long>> getTaxCategoryCalFormulaIdMap() {
        return taxCategoryCalFormulaIdMap;
    }

    public void setTaxCategoryCalFormulaIdMap(Map<Long, Map<Long, Long>> taxCategoryCalFormulaIdMap) {
        this.taxCategoryCalFormulaIdMap = taxCategoryCalFormulaIdMap;
    }

    public Long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(Long createOrgId) {
        this.createOrgId = createOrgId;
    }

    public Map<Long, Long> getCalRuleBoIdMap() {
        return calRuleBoIdMap;
    }

    public void setCalRuleBoIdMap(Map<Long, Long> calRuleBoIdMap) {
        this.calRuleBoIdMap = calRuleBoIdMap;
    }
}
