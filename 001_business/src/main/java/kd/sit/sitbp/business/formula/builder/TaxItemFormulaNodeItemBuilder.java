/*
 * Supplies tax items to the tax formula engine, both as nodes of the formula item tree and as
 * typed inputs for a calculation. rootWithAllNode returns one root node followed by one child node
 * per tax item loaded for the country and category. genCalItemVO turns the item ids a formula
 * references into CalItemVO entries keyed by unique code. queryCalElements loads basic records,
 * raw data, tax data and, for local calculation, prepared deduction data, and attaches each row to
 * the TaxCalUnit of its tax file. resolveParams then copies each unit's item values into the
 * formula parameter map, falling back to the item's default value.
 */
package kd.sit.sitbp.business.formula.builder;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.api.TaxItemService;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.CalDataTypeEnum;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;
import kd.sit.sitbp.common.enums.CalTaxTypeEnum;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.model.DefaultBizMessage;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;
import kd.sit.sitbp.common.model.TaxDataWrapper;
import kd.sit.sitbp.common.util.BizServiceFactory;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class TaxItemFormulaNodeItemBuilder extends BaseFormulaNodeItemBuilder {

    private static final Log LOGGER = LogFactory.getLog(TaxItemFormulaNodeItemBuilder.class);

    /**
     * Looked up once per builder instance and used only by assembleTaxItemNode to load the items
     * for the tree.
     */
    private final TaxItemService taxItemService = BizServiceFactory.lookup("TaxItemService");

    private static final int SEQ_NO = 70;

    /**
     * Returned by uniCodePrefix and used as both the code and the parent code of the root node, so
     * every item node hangs under the root.
     */
    private static final String UC_PREFIX = "TI";

    @Override
    public String uniCodePrefix() {
        return UC_PREFIX;
    }

    @Override
    public int seq(Long country, String appId, Long category, Map<String, Object> cond) {
        return SEQ_NO;
    }

    @Override
    public boolean match(Long country, String appId, Long category, Map<String, Object> cond) {
        // Accepts every country, app, category and condition, so this builder is always included.
        return true;
    }

    @Override
    public List<TreeNodeItem> rootWithAllNode(Long country, String appId, Long category, Map<String, Object> cond) {
        List<TreeNodeItem> resultList = new ArrayList<>(16);
        // The condition map is expected to hold a QFilter under "itemQfilter"; whatever is found
        // there, null included, is passed on to loadTaxItems inside a one-element filter array.
        QFilter qFilter = (QFilter) cond.get("itemQfilter");
        // 个税项目根节点
        resultList.add(build(UC_PREFIX, UC_PREFIX, "", ResManager.loadKDString("个税项目-TI", "TaxCalFormulaEdit_1", "sit-sitcs-business")));
        // country and category are unboxed from Long here, so they must not be null; a value of 0
        // for either leaves only the root node.
        assembleTaxItemNode(country, category, resultList, qFilter);
        return resultList;
    }

    @Override
    public void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> itemKeys,
                             Map<String, CalItemVO> uniqueCodeCalItemMap, TaxCalContext taxCalContext) {
        Map<Long, TaxItemEntity> itemEntityMap = taxCalContext.getItemEntityMap();
        // The first id with no entity in the context records a formula failure and returns, so
        // entries already put into uniqueCodeCalItemMap for earlier keys stay there and later keys
        // are never processed.
        for (String objKey : itemKeys) {
            Long itemId = Long.valueOf(objKey);
            TaxItemEntity itemEntity = itemEntityMap.get(itemId);
            if (itemEntity == null) {
                long formulaId = formulaDynamicObj.getLong("id");
                taxCalContext.logInfo(formulaId + " formula genCalItemVO fail for item not exists");
                taxCalContext.formulaFail(
                        new DefaultBizMessage(CalFailTypeEnum.ITEM_NOT_EXIST.getCode(), ResManager.loadKDString("个税项目{0}不存在任务内",
                                "TaxItemFormulaNodeItemBuilder_1", "sit-sitbp-business", taxCalContext.taxItemNames(new Long[]{itemId}))),
                        formulaId);
                return;
            } else {
                // The same unique code serves as the VO's unique code, its id and its map key, so
                // a repeated item key simply overwrites its own entry.
                String uniCode = this.uniCodeResolver().uniCode(objKey);
                CalItemVO calItemVO = new CalItemVO();
                // Type, length and scale are copied from the tax item definition, so the engine
                // checks results against the item's declared format.
                calItemVO.setDataType(CalDataTypeEnum.getEnumById(itemEntity.getDatatypeId()));
                calItemVO.setDataLength(itemEntity.getDataLength());
                calItemVO.setScale(itemEntity.getDataPrecisionScale());
                calItemVO.setUniqueCode(uniCode);
                calItemVO.setId(uniCode);
                uniqueCodeCalItemMap.put(uniCode, calItemVO);
            }
        }
    }

    @Override
    public void resolveParams(CalAllParamVO paramVO, Set<String> itemKeys, TaxCalContext taxCalContext,
                              TaxTaskEntity taskEntity, Long catId, String paramId, TaxCalUnit taxCalUnit) {
        // Unchecked cast of the parameter map registered for paramId; it must already exist,
        // because put on a null map throws.
        Map<String, Object> params = (Map<String, Object>) paramVO.getParamIdToParamMap().get(paramId);
        Map<Long, TaxItemEntity> itemEntityMap = taxCalContext.getItemEntityMap();
        for (String itemKey : itemKeys) {
            Long itemId = BaseDataConverter.convert(itemKey, Long.class);
            TaxDataWrapper taxData = taxCalUnit.getTaxData();
            // Values are looked up per item and per category, so the same item can carry different
            // values under different catId values.
            DynamicObject item = taxData.getItem(itemId, catId);
            TaxItemEntity taxItemEntity = itemEntityMap.get(itemId);
            String dataKey = taxCalUnit.getSrcDataKey();
            LOGGER.info("Trace by Morgan: {} - {}", "resolveParams", itemKey, dataKey);
            // A missing item definition fails the whole data key and break skips every remaining
            // item of this unit.
            if (taxItemEntity == null) {
                taxCalContext.doBizFailByDataKey(dataKey, CalFailTypeEnum.ITEM_NOT_EXIST,
                        ResManager.loadKDString("个税任务没有包含个税项目【{0}】", "TaxCalFormulaEdit_2", "sit-sitcs-business", itemId));
                break;
            }
            String uCode = this.uniCodeResolver().uniCode(itemKey);
            LOGGER.info("Trace by Morgan: {} - {}", "resolveParams", uCode);
            // Only a non-null calvalue counts as an assigned value; it is converted to the item's
            // type and continue skips the default below.
            if (item != null && item.get("calvalue") != null) {
                Object itemValue = getItemValue(taxItemEntity, item);
                LOGGER.info("Trace by Morgan: {} - {}", "resolveParams.defaultValue", itemValue);
                params.put(uCode, itemValue);
                continue;
            }

            TaxCalUnit resItem = taxCalContext.bizDataOf(dataKey);
            String defaultValue = taxItemEntity.getDefaultValue();
            // The "no value, default used" failure is recorded only when the context has business
            // data for this key and the item's calculation type is not one fromTaxById accepts;
            // the default is put into the params either way.
            if (resItem != null && !CalTaxTypeEnum.fromTaxById(taxItemEntity.getCaltaxtypeId())) {
                taxCalContext.doBizFailByDataKey(dataKey, CalFailTypeEnum.ITEM_HAS_NO_VALUE,
                        ResManager.loadKDString("参与计算的个税项目【{0}】没有赋值，使用默认值【{1}】", "TaxCalFormulaEdit_3",
                                "sit-sitcs-business", LocaleString.fromMap(taxItemEntity.getName()).toString(), defaultValue));
            }
            LOGGER.info("Trace by Morgan: {} - {}", "resolveParams.defaultValue", defaultValue);
            // The default is stored as its String form whatever the item type, for example "0"
            // rather than a BigDecimal zero.
            params.put(uCode, defaultValue);
        }
    }

    @Override
    public void queryCalElements(TaxCalContext taxCalContext, TaxTaskEntity taskEntity, Map<String, TaxCalUnit> taxCalUnitMap, Set<String> items) {
        String appId = taxCalContext.getAppId();
        // Units are indexed by tax file id; if two units share a file id, the later one replaces
        // the earlier in this index.
        Map<Long, TaxCalUnit> taxCalUnitOfFile = Maps.newHashMapWithExpectedSize(taxCalUnitMap.size());
        for (Map.Entry<String, TaxCalUnit> entry : taxCalUnitMap.entrySet()) {
            TaxCalUnit value = entry.getValue();
            taxCalUnitOfFile.put(value.getTaxFileId(), value);
        }
        // These three filters limit every query below to the task's year-month, to this task, and
        // to rows whose status is not "E".
        QFilter yearMonthFilter = new QFilter("yearmonth", "=", taskEntity.yearMonth());
        QFilter taxTaskFilter = new QFilter("taxtask.id", "=", taskEntity.getId());
        QFilter statusFilter = new QFilter("status", "!=", "E");

        QFilter taxFileFilter = new QFilter("taxfile.boid", "in", taxCalUnitOfFile.keySet());

        PropertiesQueryInfo info = new PropertiesQueryInfo(appId + "_taxdatabasic");
        DynamicObject[] taxDataBasics = SitDataServiceHelper.commonQuery(info,
                new QFilter[]{yearMonthFilter, taxFileFilter, taxTaskFilter, statusFilter});
        // Because the query filters on the indexed file ids, each row finds its unit; if a file
        // has several basic rows, the last one set wins.
        for (DynamicObject taxDataBasic : taxDataBasics) {
            long taxFileId = taxDataBasic.getLong("taxfile.boid");
            TaxCalUnit calUnit = taxCalUnitOfFile.get(taxFileId);
            calUnit.setTaxDataBasic(taxDataBasic);
        }
        // region 原始数据查询
        PropertiesQueryInfo rawDataBasicInfo = new PropertiesQueryInfo(appId + "_taxrawdatabasic");
        // The always-true "1 = 1" seed lets the year-month, file and task filters be chained with
        // and.
        QFilter bizKeyFilter =
                new QFilter("1", "=", 1).and(yearMonthFilter).and(taxFileFilter).and(taxTaskFilter);
        // A raw basic row matches either by its raw data key or by year-month, file and task; rows
        // are read newest first by createtime.
        QFilter rawDataBasicFilter = new QFilter("rawdatakey", "in", taxCalUnitMap.keySet()).or(bizKeyFilter);
        DynamicObject[] taxRawDataBasic = SitDataServiceHelper.commonQuery(rawDataBasicInfo,
                new QFilter[]{rawDataBasicFilter, statusFilter}, "createtime desc");
        List<Long> rawBasicIds = Lists.newArrayListWithCapacity(taxRawDataBasic.length);

        // The message template is loaded once, outside the loop, and filled per row with
        // MessageFormat.
        String msgTpl = ResManager.loadKDString("源数据已经存在于个税任务{0}个税档案{1}之中",
                "TaxItemFormulaNodeItemBuilder_0", "sit-sitbp-business");
        for (DynamicObject taxDatum : taxRawDataBasic) {
            long taxFileId = taxDatum.getLong("taxfile.boid");
            TaxCalUnit calUnit = taxCalUnitOfFile.get(taxFileId);
            // Rows matched only by raw data key can belong to another task or to an unknown file;
            // those fail the unit under that key, naming the other task and file numbers, and
            // their ids are not collected.
            if (calUnit != null && taxDatum.getLong("taxtask.id") == taskEntity.getId()) {
                calUnit.addTaxRawDataBasic(taxDatum);
                rawBasicIds.add(taxDatum.getLong("id"));
            } else {
                CalFailTypeEnum.FailInstance msg = CalFailTypeEnum.RAW_DATA_IN_OTHER_TASK
                        .of(MessageFormat.format(msgTpl, taxDatum.getString("taxtask.number"), taxDatum.getString("taxfile.number")));
                taxCalContext.calUnitFailByDataKey(msg, taxDatum.getString("rawdatakey"));
            }
        }

        // 获取原始数据
        if (!CollectionUtils.isEmpty(rawBasicIds)) {
            QFilter basicFilter = new QFilter("taxdatabasic.id", "in", rawBasicIds);
            PropertiesQueryInfo rawDataInfo = new PropertiesQueryInfo(appId + "_taxrawdata");
            rawDataInfo.subProp("entryentity",
                    new String[]{"entryyearmonth", "originalValue", "taxitem", "datadirect", "itemvalue", "calvalue", "diffvalue"});
            DynamicObject[] taxRawData = SitDataServiceHelper.commonQuery(rawDataInfo,
                    new QFilter[]{yearMonthFilter, basicFilter, statusFilter});
            for (DynamicObject taxDatum : taxRawData) {
                long taxFileId = taxDatum.getLong("taxfile.boid");
                long rawCatId = taxDatum.getLong("taxcategory.id");
                TaxCalUnit calUnit = taxCalUnitOfFile.get(taxFileId);
                calUnit.addTaxRawData(taxDatum);
                // Each raw data row also registers its category on the unit, which the prepared
                // data check at the end relies on.
                calUnit.addCatIds(new Long[]{rawCatId});
            }
        }
        // endregion

        // region 查询个税数据
        List<Long> basicIds = Lists.newArrayListWithCapacity(taxCalUnitMap.size());
        for (Map.Entry<String, TaxCalUnit> entry : taxCalUnitMap.entrySet()) {
            TaxCalUnit value = entry.getValue();
            TaxDataWrapper taxDataWrapper = value.getTaxData();
            DynamicObject basicData;
            if (taxDataWrapper != null && (basicData = taxDataWrapper.getBasicData()) != null) {
                basicIds.add(basicData.getLong("id"));
            }
        }
        QFilter basicFilter = new QFilter("taxdatabasic.id", "in", basicIds);

        // Tax data entries are loaded only for local calculation or when raw data is merged; each
        // row adds its data and category to its unit.
        if (taskEntity.isLocalCal() || taxCalContext.isMergeRawData()) {
            // 批量查询个税数据的分录
            PropertiesQueryInfo dataInfo = new PropertiesQueryInfo(appId + "_taxdata");
            dataInfo.subProp("entryentity",
                    new String[]{"entryyearmonth", "taxitem", "datadirect", "itemvalue", "calvalue", "diffvalue"});
            DynamicObject[] taxData = SitDataServiceHelper.commonQuery(dataInfo,
                    new QFilter[]{yearMonthFilter, basicFilter, statusFilter});
            for (DynamicObject taxDatum : taxData) {
                long taxFileId = taxDatum.getLong("taxfile.boid");
                long catId = taxDatum.getLong("taxcategory.id");
                TaxCalUnit calUnit = taxCalUnitOfFile.get(taxFileId);
                calUnit.addTaxData(taxDatum);
                calUnit.addCatIds(new Long[]{catId});
            }
        }
        // endregion
        if (!taskEntity.isLocalCal()) {
            return;
        }

        // 本地计算时加载预扣数据，计算值取项目值
        QFilter catFilter = new QFilter("taxcategory.id", "in", taskEntity.getCalRuleIdMap().keySet());
        String entityNameOfPrepareData = appId + "_taxdeduct";
        PropertiesQueryInfo queryInfo = new PropertiesQueryInfo(entityNameOfPrepareData);
        queryInfo.subProp("entryentity", new String[]{"entryyearmonth", "taxitem", "datadirect", "itemvalue", "calvalue", "diffvalue"});
        String fieldsOfTaxData = SitDataServiceHelper.toQueryProperties(queryInfo, SitDataServiceHelper.DEFAULT_FILTER);
        HRBaseServiceHelper dataService = new HRBaseServiceHelper(entityNameOfPrepareData);
        DynamicObject[] taxDeducts = dataService.query(fieldsOfTaxData, new QFilter[]{yearMonthFilter, statusFilter, basicFilter, catFilter});
        if (!ArrayUtils.isEmpty(taxDeducts)) {
            for (DynamicObject prepareData : taxDeducts) {
                long taxFileId = prepareData.getLong("taxfile.boid");
                DynamicObjectCollection entryEntity = prepareData.getDynamicObjectCollection("entryentity");
                if (entryEntity != null) {
                    // Each entry's calvalue is replaced by itemvalue and diffvalue set to 0, so
                    // prepared data enters as already calculated; an itemvalue of 1200 gives
                    // calvalue 1200 and diffvalue 0.
                    for (DynamicObject object : entryEntity) {
                        object.set("calvalue", object.get("itemvalue"));
                        object.set("diffvalue", 0);
                    }
                }
                TaxCalUnit taxCalUnit = taxCalUnitOfFile.get(taxFileId);
                Set<Long> catIds = taxCalUnit.getCatIds();
                long prepareCat = prepareData.getLong("taxcategory.id");
                // Prepared data is attached only when the unit already holds that category from
                // tax or raw data and its "prepareStatus" extra parameter is yes.
                if (catIds != null && catIds.contains(prepareCat) && YesOrNoEnum.isYes((String) taxCalUnit.getExtraParam("prepareStatus"))) {
                    taxCalUnit.addPrepareData(prepareCat, prepareData);
                }
            }
        }
    }

    /**
     * Builds one tree node per tax item of the country and category, keyed by a unique code
     * derived from the item id.
     */
    private void assembleTaxItemNode(long countryId, long taxCategoryId, List<TreeNodeItem> resultList, QFilter qFilter) {
        if (countryId == 0 || taxCategoryId == 0) {
            return;
        }
        Map<Long, TaxItemEntity> taxItems = taxItemService.loadTaxItems(countryId, taxCategoryId, 0L, false, new QFilter[]{qFilter});

        for (Map.Entry<Long, TaxItemEntity> entry : taxItems.entrySet()) {
            TaxItemEntity value = entry.getValue();
            String uniCode = this.uniCodeResolver().uniCode(value.getId() + "");
            String name = LocaleString.fromMap(value.getName()).getLocaleValue();
            TreeNodeItem item = build(UC_PREFIX, uniCode, UC_PREFIX, name, uniCode, CalDataTypeEnum.getEnumById(value.getDatatypeId()));
            // Only items with status "C" and enable "1" stay visible; any other item, for example
            // status "C" with enable "0", is still added but hidden.
            if (!("C".equals(value.getStatus()) && "1".equals(value.getEnable()))) {
                item.setShow(false);
            }
            resultList.add(item);
        }
    }

    /**
     * Converts the item's calvalue by data type: MONEY and NUM become BigDecimal, INT Integer,
     * DATE Date, and any other type, or a null entity, its String form.
     */
    private Object getItemValue(TaxItemEntity taxItemEntity, DynamicObject item) {
        Object itemValue;
        if (taxItemEntity != null) {
            DataTypeEnum dataTypeEnum = CalDataTypeEnum.getEnumById(taxItemEntity.getDatatypeId());
            switch (dataTypeEnum) {
                case MONEY:
                case NUM:
                    itemValue = BaseDataConverter.convert(item.get("calvalue"), BigDecimal.class);
                    break;
                case INT:
                    itemValue = BaseDataConverter.convert(item.get("calvalue"), Integer.class);
                    break;
                case DATE:
                    itemValue = BaseDataConverter.convert(item.get("calvalue"), Date.class);
                    break;
                default:
                    itemValue = BaseDataConverter.toString(item.get("calvalue"));
            }
        } else {
            itemValue = BaseDataConverter.toString(item.get("calvalue"));
        }
        return itemValue;
    }
}
