/*
 * Exercises TaxCalContext through a small batch. Tasks and task-per-unit maps are filled first,
 * then generateTaxCalUnitMap turns data keys and their records into calculation units. The tests
 * check the lookups and the result data. They also check how failures at task, unit and key level
 * reach each data key, and cover category and item validation and cancellation through the app
 * cache.
 */
package kd.sit.sitbp.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.lang.Lang;
import kd.sit.sitbp.common.api.BizMessage;
import kd.sit.sitbp.common.entity.TaxCategoryEntity;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;

class TaxCalContextTest {

    private static final MainEntityType LOOSE = new MainEntityType("tcc_loose");

    /**
     * Builds the per-key record the context reads: a tax file id and a set of category ids, which
     * is empty when none are passed.
     */
    private static Map<String, Object> record(long taxFileId, Long... categories) {
        Map<String, Object> record = new HashMap<>();
        record.put("taxFileId", taxFileId);
        record.put("taxCategoryIds", new HashSet<>(Arrays.asList(categories)));
        return record;
    }

    /** 纳税单位 10 属于任务 1；纳税单位 11 没有任务 */
    private static TaxCalContext contextOfTwoUnits() {
        // Unit 10 is mapped to task 1 before the units are generated, while unit 11 gets no
        // mapping; that is why k2 later fails with TAX_TASK_NOT_EXISTS.
        TaxCalContext context = new TaxCalContext();
        context.computeTaxTaskIfAbsent(1).put(1L, new TaxTaskEntity());
        context.computeTaxTaskOfTaxUnitIfAbsent(2).put(10L, 1L);
        // A LinkedHashMap keeps unit 10 before unit 11, and the test then reads k1 at index 0 and
        // k2 at index 1 of the result data.
        Map<Long, List<String>> keysOfUnit = new LinkedHashMap<>();
        keysOfUnit.put(10L, Collections.singletonList("k1"));
        keysOfUnit.put(11L, Collections.singletonList("k2"));
        Map<String, Map<String, Object>> records = new HashMap<>();
        records.put("k1", record(100L, 5L));
        records.put("k2", record(200L, 5L));
        context.generateTaxCalUnitMap(keysOfUnit, records);
        return context;
    }

    private static DynamicObject rawData(long categoryId) {
        DynamicObject doc = new DynamicObject(LOOSE);
        DynamicObject category = new DynamicObject(LOOSE);
        category.set("id", categoryId);
        doc.set("taxcategory", category);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // Item 1 has data direction 2 and item 2 has 1, and the test expects only item 1 in the
        // result.
        rows.add(item(1L, "2", "88.50"));
        rows.add(item(2L, "1", "1000"));
        doc.set("entryentity", rows);
        return doc;
    }

    private static DynamicObject item(long itemId, String dataDirect, String calValue) {
        DynamicObject taxItem = new DynamicObject(LOOSE);
        taxItem.set("id", itemId);
        DynamicObject row = new DynamicObject(LOOSE);
        row.set("taxitem", taxItem);
        row.set("datadirect", dataDirect);
        row.set("calvalue", calValue);
        return row;
    }

    @Test
    void keepsTheBooksOfABatch() {
        TaxCalContext context = contextOfTwoUnits();
        TaxCalUnit unit = context.calUnitOfIFiled(100L);
        // The unit found by file id is the very object stored under its data key.
        assertSame(context.bizDataOf("k1"), unit);
        assertEquals(Long.valueOf(10L), unit.getTaxUnitId());
        assertEquals(Collections.singleton(5L), unit.getCatIds());
        assertEquals("k2", context.getDataKey(200L));
        assertEquals(new HashSet<>(Arrays.asList(100L, 200L)), context.taxFileIds());
        // Only k1 is listed under task 1, since k2's unit has no task.
        assertEquals(Collections.singletonList("k1"), context.dataKeyOfTaskMap().get(1L));

        unit.putExtraParam("isLocalCal", Boolean.TRUE);
        unit.addTaxRawData("k1", rawData(5L));
        List<Map<String, Object>> data = (List<Map<String, Object>>) context.resultData();
        Map<String, Object> k1 = data.get(0);
        assertEquals(Boolean.TRUE, k1.get("success"));
        assertEquals(200, k1.get("status"));
        // 只返回算税得出的项目
        List<Map<String, Object>> items = (List<Map<String, Object>>) k1.get("items");
        assertEquals(1, items.size());
        assertEquals(1L, items.get(0).get("taxItem"));
        // The value comes back as the string given in calvalue, not as a number.
        assertEquals("88.50", items.get(0).get("itemValue"));
        Map<String, Object> k2 = data.get(1);
        assertEquals(Boolean.FALSE, k2.get("success"));
        assertEquals(CalFailTypeEnum.TAX_TASK_NOT_EXISTS.getCode(), k2.get("status"));
        assertEquals("纳税单位对应的个税任务不存在。", k2.get("message"));
        assertFalse(k2.containsKey("items"));
        // With k2 failed, the whole batch is expected to report success as false.
        assertEquals(Boolean.FALSE, context.toMap(false).get("success"));
    }

    @Test
    void spreadsTaskAndUnitFailuresToTheirDataKeys() {
        TaxCalContext context = new TaxCalContext();
        context.computeTaxTaskIfAbsent(1).put(1L, new TaxTaskEntity());
        context.computeTaxTaskOfTaxUnitIfAbsent(1).put(10L, 1L);
        // 纳税单位级别的失败在生成计算单元时同步到数据批次
        context.taxUnitFail(new DefaultBizMessage(450, "纳税单位已停用"), 10L);
        context.generateTaxCalUnitMap(Collections.singletonMap(10L, Arrays.asList("k1", "k2")),
                new HashMap<String, Map<String, Object>>() {{
                    put("k1", record(100L));
                    put("k2", record(200L));
                }});
        // Both keys of unit 10 carry the unit failure, which was recorded before the units
        // existed.
        assertTrue(context.isBizFail("k1"));
        assertEquals("纳税单位已停用", context.bizMessage("k2").getMessage());

        // 任务级别的失败覆盖状态较低的消息，低于 ERROR 的提示不算失败
        TaxCalContext other = contextOfTwoUnits();
        // File 100 belongs to k1, so this message lands on k1.
        other.calUnitFailByFileId(new DefaultBizMessage(300, "使用默认值"), 100L);
        assertFalse(other.isBizFail("k1"));
        other.taxTaskFail(new DefaultBizMessage(420, "任务已结束"), 1L);
        assertEquals("任务已结束", other.bizMessage("k1").getMessage());
        other.calUnitFailByDataKey(new DefaultBizMessage(300, "较低的提示"), "k1");
        // The lower status 300 leaves the 420 message in place.
        assertEquals(420, other.bizMessage("k1").getStatus());
        other.bizFailByDataKeys(CalFailTypeEnum.ITEM_NOT_EXIST, Collections.singletonList("k1"), "缺少项目A");
        // The later ITEM_NOT_EXIST failure also leaves the task message in place.
        assertEquals("任务已结束", other.bizMessage("k1").getMessage());
    }

    @Test
    void validatesCategoriesAndItemsAndNamesThem() {
        TaxCalContext context = new TaxCalContext();
        // An unknown category fails before the item is looked at.
        assertEquals("个税种类不存在。", context.validateCatAndItem(99L, 1L).getMessage());
        TaxCategoryEntity category = new TaxCategoryEntity();
        category.setId(5L);
        category.setName(new LocaleString("工资薪金"));
        context.addCategoryMap(Collections.singletonMap(5L, category));
        BizMessage noItem = context.validateCatAndItem(5L, 1L);
        assertEquals(CalFailTypeEnum.ITEM_NOT_EXIST.getCode(), noItem.getStatus());
        TaxItemEntity item = new TaxItemEntity();
        item.setName(new LocaleString("应纳税额"));
        item.setCategories(Collections.singletonList(6L));
        context.addItemMap(Collections.singletonMap(1L, item));
        assertEquals("个税项目不匹配个税种类。", context.validateCatAndItem(5L, 1L).getMessage());
        // The context holds this same item object, so changing its categories here changes the
        // next validation.
        item.setCategories(Collections.singletonList(5L));
        // A null result means the pair passed.
        assertNull(context.validateCatAndItem(5L, 1L));
        assertEquals(Collections.singleton(1L), context.itemMapOf(5L).keySet());

        RequestContext.get().setLang(Lang.zh_CN);
        // Category 5 is named by its locale text, while 7, which has no category, appears as its
        // id; under zh_CN the separator is a full-width comma.
        assertEquals("工资薪金，7", context.taxCategoryNames(5L, 7L));
        RequestContext.get().setLang(Lang.en_US);
        // Under en_US the separator is an ASCII comma, and the LocaleString built from one string
        // still gives that text.
        assertEquals("应纳税额,2", context.taxItemNames(1L, 2L));
        // RequestContext is shared, so the language is set back for the other tests.
        RequestContext.get().setLang(Lang.zh_CN);
    }

    @Test
    void seesACancelledCalculationInTheAppCache() {
        TaxCalContext context = new TaxCalContext();
        context.setOperateKey("op-42");
        assertFalse(context.isTerminated());
        // The cache key is the operate key followed by cancelcalTerminate; isTerminated reads it
        // on each call, so the put takes effect at once.
        AppCache.get("sitcs").put("op-42cancelcalTerminate", "1");
        assertTrue(context.isTerminated());
    }
}
