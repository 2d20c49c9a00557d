/*
 * Exercises the builder that offers tax items as formula tree nodes and feeds their values into a
 * calculation. setUp resets the in-memory DataStore and item service, registers basedata and data
 * entity types, and saves a tax file, two tasks, a category and three items. It then builds a
 * January 2024 task and a context holding one calculation unit keyed "k1". Tests list the nodes of
 * a category, load basic, raw, tax and deduction data and turn them into calculation items and
 * parameter values, and check how a raw record of another task or an item missing from the context
 * fails the unit or the formula.
 */
package kd.sit.sitbp.business.formula.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sit.sitbp.common.api.BizMessage;
import kd.sit.sitbp.common.api.TaxItemService;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;

class TaxItemFormulaNodeItemBuilderTest {

    // 调用方经 BizService SPI 提供的个税项目服务：按个税种类返回登记的项目
    public static class MemoryTaxItemService implements TaxItemService {

        /**
         * Static and shared across tests, so setUp clears and refills it; loadTaxItems copies it
         * before filtering, so removals never reach it.
         */
        static final Map<Long, TaxItemEntity> ITEMS = new LinkedHashMap<>();

        @Override
        public String name() {
            return "TaxItemService";
        }

        @Override
        public Map<Long, TaxItemEntity> loadTaxItems(long countryId, long taxCategoryId, long taxTaskId,
                                                     boolean onlyEnable, QFilter[] filters) {
            Map<Long, TaxItemEntity> result = new LinkedHashMap<>(ITEMS);
            // Country, task, the enable flag and filters are ignored; only the category decides
            // which items are returned.
            result.values().removeIf(item -> !item.isCategory(taxCategoryId));
            return result;
        }
    }

    /**
     * Category id written on every item fixture; the unit and the task's rule map use the saved
     * category record's id instead.
     */
    private static final long CAT = 8L;

    private final TaxItemFormulaNodeItemBuilder builder = new TaxItemFormulaNodeItemBuilder();

    private DynamicObject file;
    private DynamicObject task1;
    private DynamicObject task2;
    private DynamicObject category;
    private TaxCalContext context;
    private TaxCalUnit unit;
    private TaxTaskEntity taskEntity;

    @BeforeEach
    void setUp() {
        // Saves go into DataStore, so clearing it keeps one test's records out of the next.
        DataStore.clear();
        MemoryTaxItemService.ITEMS.clear();
        // Item 1 is audited and enabled with data type 2, which the node test sees as NUM; item 2
        // is disabled with type 3, seen as INT; item 3 is unaudited with default "无", used when it
        // has no value.
        MemoryTaxItemService.ITEMS.put(1L, item(1L, "应发工资", "C", "1", 2L, null));
        MemoryTaxItemService.ITEMS.put(2L, item(2L, "扣除天数", "C", "0", 3L, null));
        MemoryTaxItemService.ITEMS.put(3L, item(3L, "备注", "A", "1", 1L, "无"));

        // boid 100 matches the tax file id the unit carries, and F100 appears in the other-task
        // failure message.
        file = save(basedata("itc_taxfile", "boid", "number"), "boid", 100L, "number", "F100");
        task1 = save(basedata("itc_taxtask", "number"), "number", "T1");
        // Reuses the itc_taxtask type registered just above, so both tasks share one type.
        task2 = save(EntityMetadataCache.getDataEntityType("itc_taxtask"), "number", "T2");
        category = save(basedata("itc_taxcategory", "number"), "number", "C8");
        BasedataEntityType taxItem = basedata("itc_taxitem", "number");
        // Items are saved with ids 1 to 3 so entry rows can reference them by taxitem_id.
        for (long id = 1; id <= 3; id++) {
            save(taxItem, "id", id, "number", "I" + id);
        }
        // Basic entities have no entries and no basic reference; raw basic also gets rawdatakey
        // and createtime, while the raw, tax and deduction entities reference their basic entity
        // and carry item rows.
        declareData("itc_taxdatabasic", null, false);
        declareData("itc_taxrawdatabasic", null, false).addProp("rawdatakey", new TextProp());
        EntityMetadataCache.getDataEntityType("itc_taxrawdatabasic").addProp("createtime", new DateTimeProp());
        declareData("itc_taxrawdata", "itc_taxrawdatabasic", true);
        declareData("itc_taxdata", "itc_taxdatabasic", true);
        declareData("itc_taxdeduct", "itc_taxdatabasic", true);

        // The period starts in January 2024, matching the 202401 year-month that saveData writes.
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.JANUARY, 1);
        TaxPeriodEntity period = new TaxPeriodEntity();
        period.setStartDate(start.getTime());
        taskEntity = new TaxTaskEntity();
        taskEntity.setId(task1.getLong("id"));
        taskEntity.setTaxPeriodEntity(period);
        taskEntity.setTaxTaskType("1");
        // Maps the saved category to calculation rule 1.
        taskEntity.setCalRuleIdMap(Collections.singletonMap(category.getLong("id"), 1L));

        context = new TaxCalContext();
        context.setAppId("itc");
        // The context gets its own copy of the items, so item 9 is absent from it.
        context.setItemEntityMap(new HashMap<>(MemoryTaxItemService.ITEMS));
        unit = new TaxCalUnit();
        // The key k1 ties the unit to raw basic records saved with that rawdatakey and to the
        // business messages read back by key.
        unit.setSrcDataKey("k1");
        unit.setTaxFileId(100L);
        unit.addCatIds(category.getLong("id"));
        unit.putExtraParam("prepareStatus", "1");
        context.computeBizDataIfAbsent(1).put("k1", unit);
    }

    @Test
    void offersTaxItemsOfCategoryAsFormulaNodes() {
        Map<String, Object> cond = new HashMap<>();
        cond.put("itemQfilter", new QFilter("1", "=", 1));
        // With country 7 and the category filter there is one root plus one node per item of CAT,
        // in insertion order.
        List<TreeNodeItem> nodes = builder.rootWithAllNode(7L, "itc", CAT, cond);

        assertEquals(4, nodes.size());
        assertEquals("个税项目-TI", nodes.get(0).getName());
        assertEquals("TI", nodes.get(0).getId());
        TreeNodeItem pay = nodes.get(1);
        // Child codes are TI_ followed by the item id, under parent TI; item 1 is numeric and
        // shown.
        assertEquals("TI_1", pay.getUniqueCode());
        assertEquals("TI", pay.getParentId());
        assertEquals("应发工资", pay.getName());
        assertEquals(DataTypeEnum.NUM, pay.getDataType());
        assertTrue(pay.isShow());
        // 禁用、未审核的项目隐藏
        assertFalse(nodes.get(2).isShow());
        assertFalse(nodes.get(3).isShow());
        // 没有国家地区时只有根节点
        assertEquals(1, builder.rootWithAllNode(0L, "itc", CAT, cond).size());
    }

    @Test
    void loadsBatchDataAndFillsFormulaParameters() {
        // basic and rawBasic belong to task1, rawBasic with key k1; the raw, tax and deduction
        // records point at their basic by id and are saved again once their rows are added.
        DynamicObject basic = saveData("itc_taxdatabasic", task1, null);
        DynamicObject rawBasic = saveData("itc_taxrawdatabasic", task1, "k1");
        DynamicObject raw = saveData("itc_taxrawdata", null, null, "taxdatabasic", rawBasic.getLong("id"));
        row(raw, 1L, "9", "9");
        SaveServiceHelper.save(new DynamicObject[]{raw});
        DynamicObject taxData = saveData("itc_taxdata", null, null, "taxdatabasic", basic.getLong("id"));
        // Tax data holds item 1 as 12.50 and item 2 as 1; the deduction below holds item 2 as 30
        // with no calculated value.
        row(taxData, 1L, "12.50", "12.50");
        row(taxData, 2L, "1", "1");
        SaveServiceHelper.save(new DynamicObject[]{taxData});
        DynamicObject deduct = saveData("itc_taxdeduct", null, null, "taxdatabasic", basic.getLong("id"));
        row(deduct, 2L, "30", null);
        SaveServiceHelper.save(new DynamicObject[]{deduct});

        builder.queryCalElements(context, taskEntity, context.bizData(), Collections.singleton("1"));

        long cat = category.getLong("id");
        // Loading attached the basic record, one raw basic, the raw value 9 for item 1 and the
        // category to the unit.
        assertEquals(basic.getLong("id"), unit.getTaxData().getBasicData().getLong("id"));
        assertEquals(1, unit.getTaxRawDataBasics().size());
        assertEquals("9", unit.currentRawData().getItem(1L, cat).getString("calvalue"));
        assertTrue(unit.getCatIds().contains(cat));
        // 本地算税：预扣数据的计算值取项目值，差异为 0
        DynamicObject prepared = unit.getTaxData().getItem(2L, cat);
        // The tax-data row for item 2, which held 1, now carries the deduction's 30.
        assertEquals("30", prepared.getString("calvalue"));
        assertEquals(0, prepared.getBigDecimal("diffvalue").signum());

        DynamicObject formula = formula(5L);
        Map<String, CalItemVO> calItems = new HashMap<>();
        // One entry per item id, keyed TI_ plus the id and typed from the item's data type.
        builder.genCalItemVO(formula, new LinkedHashSet<>(Arrays.asList("1", "2", "3")), calItems, context);
        assertEquals(3, calItems.size());
        assertEquals(DataTypeEnum.INT, calItems.get("TI_2").getDataType());
        assertEquals("TI_1", calItems.get("TI_1").getId());

        CalAllParamVO paramVO = new CalAllParamVO();
        paramVO.getParamIdToParamMap().put("p1", new HashMap<>());
        builder.resolveParams(paramVO, new LinkedHashSet<>(Arrays.asList("1", "2", "3")), context, taskEntity, cat, "p1", unit);
        Map<String, Object> params = paramVO.getParamIdToParamMap().get("p1");
        // Item 1 takes the tax-data value 12.50 as a BigDecimal rather than the raw 9, item 2
        // comes as the integer 30 because its type is INT, and item 3 gets its default.
        assertEquals(new BigDecimal("12.50"), params.get("TI_1"));
        assertEquals(30, params.get("TI_2"));
        assertEquals("无", params.get("TI_3"));
        // 没有赋值的输入项目：使用默认值，记为警告
        BizMessage warn = context.bizMessage("k1");
        assertEquals("参与计算的个税项目【备注】没有赋值，使用默认值【无】", warn.getMessage());
        // A default-value warning does not fail the record.
        assertFalse(context.isBizFail("k1"));
    }

    @Test
    void rawRecordOfAnotherTaskFailsTheRecord() {
        // A raw basic with key k1 is already saved under task2, while the task being loaded is
        // task1.
        saveData("itc_taxrawdatabasic", task2, "k1");

        builder.queryCalElements(context, taskEntity, context.bizData(), Collections.emptySet());

        assertTrue(context.isBizFail("k1"));
        // The message names the other task's number and the tax file's number, and the raw basics
        // stay unset.
        assertEquals("源数据已经存在于个税任务T2个税档案F100之中", context.bizMessage("k1").getMessage());
        assertNull(unit.getTaxRawDataBasics());
    }

    @Test
    void itemMissingFromContextFailsFormulaOrRecord() {
        Map<String, CalItemVO> calItems = new HashMap<>();
        // Item 9 is not in the context, so formula 5 fails with status 402 and no calculation item
        // is added, not even for item 1.
        builder.genCalItemVO(formula(5L), new LinkedHashSet<>(Arrays.asList("9", "1")), calItems, context);
        BizMessage formulaFail = context.getFormulaFailMsg().get(5L);
        assertEquals(402, formulaFail.getStatus());
        assertEquals("个税项目9不存在任务内", formulaFail.getMessage());
        assertTrue(calItems.isEmpty());

        // queryCalElements is not called here, so the basic record is set on the unit directly.
        unit.setTaxDataBasic(saveData("itc_taxdatabasic", task1, null));
        CalAllParamVO paramVO = new CalAllParamVO();
        paramVO.getParamIdToParamMap().put("p1", new HashMap<>());
        builder.resolveParams(paramVO, new LinkedHashSet<>(Arrays.asList("9", "1")), context, taskEntity, CAT, "p1", unit);
        assertTrue(context.isBizFail("k1"));
        assertEquals("个税任务没有包含个税项目【9】", context.bizMessage("k1").getMessage());
        // The unknown item fails the unit and no parameter is written, item 1 included.
        assertTrue(paramVO.getParamIdToParamMap().get("p1").isEmpty());
    }

    /**
     * Every item belongs to CAT and calculation tax type 1, and its name is given for zh_CN only.
     */
    private static TaxItemEntity item(Long id, String name, String status, String enable, Long dataType, String def) {
        TaxItemEntity item = new TaxItemEntity();
        item.setId(id);
        item.setName(Collections.singletonMap("zh_CN", name));
        item.setStatus(status);
        item.setEnable(enable);
        item.setDatatypeId(dataType);
        item.setDefaultValue(def);
        item.setCaltaxtypeId(1L);
        item.setCategories(Collections.singletonList(CAT));
        return item;
    }

    private static BasedataEntityType basedata(String name, String... fields) {
        BasedataEntityType type = new BasedataEntityType(name);
        for (String field : fields) {
            // boid is stored as a long and every other field as text.
            type.addProp(field, "boid".equals(field) ? new LongProp() : new TextProp());
        }
        EntityMetadataCache.register(type);
        return type;
    }

    // 个税数据实体：年月、档案、任务、种类、状态，可带基本信息引用和分录
    private static MainEntityType declareData(String name, String basicEntity, boolean withEntry) {
        MainEntityType type = new MainEntityType(name);
        type.addProp("yearmonth", new IntegerProp());
        type.addProp("status", new TextProp());
        for (String[] ref : new String[][]{{"taxfile", "itc_taxfile"}, {"taxtask", "itc_taxtask"},
                {"taxcategory", "itc_taxcategory"}, {"taxdatabasic", basicEntity}}) {
            // A null basic entity skips the taxdatabasic reference, so the basic entities
            // reference nothing of their own kind.
            if (ref[1] != null) {
                BasedataProp prop = new BasedataProp();
                prop.setBaseEntityId(ref[1]);
                type.addProp(ref[0], prop);
            }
        }
        if (withEntry) {
            EntryType entry = type.addEntry("entryentity");
            BasedataProp taxItem = new BasedataProp();
            taxItem.setBaseEntityId("itc_taxitem");
            entry.addProp("taxitem", taxItem);
            for (String field : new String[]{"entryyearmonth", "originalValue", "datadirect", "itemvalue", "calvalue"}) {
                entry.addProp(field, new TextProp());
            }
            // diffvalue is decimal so it can be read back with getBigDecimal; the other row fields
            // are text.
            entry.addProp("diffvalue", new DecimalProp());
        }
        EntityMetadataCache.register(type);
        return type;
    }

    /**
     * Values alternate field name and value; an odd count throws ArrayIndexOutOfBoundsException on
     * the missing value, and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject save(MainEntityType type, Object... values) {
        DynamicObject record = new DynamicObject(type);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Saves once with the given values, then sets year-month 202401, status C, file, task,
     * category and, when given, rawdatakey, and saves again; rawdatakey is passed only for the raw
     * basic, the one entity declaring it.
     */
    private DynamicObject saveData(String entity, DynamicObject task, String rawDataKey, Object... values) {
        DynamicObject record = save(EntityMetadataCache.getDataEntityType(entity), values);
        record.set("yearmonth", 202401);
        record.set("status", "C");
        record.set("taxfile", file);
        record.set("taxtask", task);
        record.set("taxcategory", category);
        if (rawDataKey != null) {
            record.set("rawdatakey", rawDataKey);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Appends one row for the item with direction 1; the caller saves the record afterwards.
     */
    private static void row(DynamicObject record, Long itemId, String itemValue, String calValue) {
        DynamicObjectCollection rows = record.getDynamicObjectCollection("entryentity");
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        rows.add(row);
        row.set("taxitem_id", itemId);
        row.set("itemvalue", itemValue);
        row.set("calvalue", calValue);
        row.set("datadirect", "1");
    }

    /**
     * Only the id is set; formula failures in the context are keyed by it, 5 in these tests.
     */
    private static DynamicObject formula(Long id) {
        DynamicObject formula = new DynamicObject(new MainEntityType("itc_calformula"));
        formula.set("id", id);
        return formula;
    }
}
