/*
 * Checks TaxTaskEntity against a hand-built itc_taxtask record. obj and rows build DynamicObjects
 * and entry collections on a loose entity type, and taxTask assembles one task with two categories
 * in group G1. Each test initialises a fresh entity from that record and asserts its derived
 * lookups, names and statuses.
 */
package kd.sit.sitbp.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;

class TaxTaskEntityTest {

    private static final MainEntityType LOOSE = new MainEntityType("tte_loose");

    /**
     * Takes property names and values in alternating order; an odd count throws at pairs[i + 1],
     * and a name that is not a String fails the cast.
     */
    private static DynamicObject obj(Object... pairs) {
        DynamicObject obj = new DynamicObject(LOOSE);
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /** itc_taxtask：两个税种同属税组 G1，一个纳税单位，外币 7 */
    private static DynamicObject taxTask() {
        DynamicObject group = obj("id", 50L, "number", "G1", "name", new LocaleString("综合所得"));
        DynamicObject wage = obj("id", 5L, "number", "CT01", "name", new LocaleString("工资薪金"), "group", group,
                "taxpayertype", obj("id", 1L));
        DynamicObject labor = obj("id", 6L, "number", "CT02", "name", new LocaleString("劳务报酬"), "group", group,
                "taxpayertype", obj("id", 1L));
        // GregorianCalendar months start at 0, so this period runs from 1 to 31 January 2024.
        DynamicObject period = obj("id", 3L, "startdate", new GregorianCalendar(2024, 0, 1).getTime(),
                "enddate", new GregorianCalendar(2024, 0, 31).getTime());
        // Only the first category row has a calrule and item details; the second has a calrulebo
        // alone.
        return obj("id", 9L, "number", "TASK-9", "name", new LocaleString("一月个税"), "enable", "1", "status", "C",
                "taxtasktype", TaxTaskTypeEnum.LOCAL_CAL.getCode(), "taxperiod", period,
                "taxtaskunitentry", rows(obj("taxunit", obj("id", 10L, "name", new LocaleString("总部纳税单位")))),
                "taxtaskcatgentry", rows(
                        obj("taxcategory", wage, "calrule", obj("id", 70L), "calrulebo", obj("id", 71L),
                                "taxtaskitemdetail", rows(obj("taxitem", obj("id", 100L),
                                        "splitalgo", obj("implclasskey", "wageSplit")))),
                        obj("taxcategory", labor, "calrulebo", obj("id", 72L))),
                "foreigncurrency", rows(obj("fbasedataid_id", 7L)));
    }

    @Test
    void buildsTheTaskModelFromATaxTaskRecord() {
        TaxTaskEntity task = new TaxTaskEntity().initBy(taxTask());
        assertEquals("itc_taxtask_9", task.cacheKey());
        assertFalse(task.isMock());
        assertTrue(task.isAvailable());
        assertTrue(task.isLocalCal());
        // The expected 202401 is the year and month of the period start, 1 January 2024.
        assertEquals(202401, task.yearMonth());
        assertEquals("一月个税", task.getNameLocalString().getLocaleValue());
        // Lookup by number ignores case: ct01 finds CT01, just as g1 finds G1 below.
        assertEquals(Long.valueOf(5L), task.getTaxCategory("ct01").getId());
        assertEquals("G1", task.getTaxCategory(6L).getGroupNumber());
        // An id of 0 is expected to give back the first category row, CT01 with id 5.
        assertEquals(Long.valueOf(5L), task.getTaxCategory(0L).getId());
        assertNull(task.getTaxCategory("CT09"));
        // Both categories belong to group G1, so the list holds one group.
        assertEquals(1, task.getTaxGroupList().size());
        assertEquals(Long.valueOf(50L), task.getTaxGroup("g1").getId());
        assertTrue(task.categoryInGroup("CT02", "G1"));
        assertFalse(task.categoryInGroup("CT09", "G1"));
        assertEquals(Arrays.asList(10L), Arrays.asList(task.taxUnitIds()));
        assertEquals("总部纳税单位", task.getTaxUnitMap().get(10L).localName());
        // Split algorithms are keyed by category id and then by tax item id, so 5 and 100 lead to
        // the implclasskey wageSplit.
        assertEquals("wageSplit", task.getTaxItemSplitEntityMapMap().get(5L).get(100L));
        // Category 5 maps to its calrule id 70, not to its calrulebo id 71.
        assertEquals(Long.valueOf(70L), task.getCalRuleIdMap().get(5L));
        // Only currency 7 is listed, and the test expects a null currency id to count as
        // supported.
        assertTrue(task.isSupportCurrency(7L));
        assertFalse(task.isSupportCurrency(8L));
        assertTrue(task.isSupportCurrency(null));

        // categoriesDiv changes the set in place. 5 belongs to the task and is removed, leaving 8,
        // and the result is true. With 5 and 6 nothing is left and the result is false.
        Set<Long> categories = new HashSet<>(Arrays.asList(5L, 8L));
        assertTrue(task.categoriesDiv(categories));
        assertEquals(Collections.singleton(8L), categories);
        assertFalse(task.categoriesDiv(new HashSet<>(Arrays.asList(5L, 6L))));
    }

    @Test
    void findsTaxItemsByCategoryAndGroup() {
        TaxTaskEntity task = new TaxTaskEntity().initBy(taxTask());
        TaxItemEntity income = new TaxItemEntity();
        income.setName(new LocaleString("工资收入"));
        // Income belongs to category 5 only and fee to category 6 only, and both are inside group
        // 50.
        income.setCategories(Arrays.asList(5L));
        income.setIncomeItem(true);
        TaxItemEntity fee = new TaxItemEntity();
        fee.setCategories(Arrays.asList(6L));
        // A LinkedHashMap keeps income before fee, the order the group lookup below is expected to
        // return.
        Map<Long, TaxItemEntity> items = new LinkedHashMap<>();
        items.put(100L, income);
        items.put(101L, fee);
        task.setTaxItemMap(items);

        // 所得项目的名称回填到其税种
        assertEquals("工资收入", task.getTaxCategory(5L).getIncomeItem().get("zh_CN"));
        assertEquals(Collections.singletonList(income), task.getTaxItemOfCat(5L));
        assertEquals(Arrays.asList(income, fee), task.getTaxItemOfGroup(50L));
        // The predicate keeps only the fee item, the one in category 6.
        assertEquals(1, task.getTaxItems(item -> item.isCategory(6L)).length);
    }

    @Test
    void readsTheStatusOfLightAndMockTasks() {
        // A null record gives a mock task.
        assertTrue(new TaxTaskEntity().initBy(null).isMock());
        DynamicObject record = taxTask();
        // 任务状态：数据已申报
        record.set("taskstatus", "4");
        // The light init reads the status and the period but leaves the categories unloaded, so
        // CT01 is not found.
        TaxTaskEntity light = new TaxTaskEntity().lightWeightInitBy(record);
        assertTrue(light.isDeclared());
        assertFalse(light.isPrepared());
        assertNull(light.getTaxCategory("CT01"));
        assertEquals(202401, light.yearMonth());
    }
}
