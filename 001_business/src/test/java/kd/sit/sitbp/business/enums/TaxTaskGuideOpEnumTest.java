/*
 * Exercises the operations of the tax task guide. Handling an operation stores its record on the
 * tax data and on each source row, copies the record's result into the matching status field and
 * recomputes bizstatus. Batch handling does this for successful items only and returns what it
 * changed. Further tests cover lookup by code and the forward or rollback split, rewriting status
 * filters to operation-record result paths, initialising status fields from records, and message
 * texts. Entities come from TaxDataFixture, and one empty task entity is passed to every handler.
 */
package kd.sit.sitbp.business.enums;

import static kd.sit.sitbp.business.enums.TaxDataFixture.record;
import static kd.sit.sitbp.business.enums.TaxDataFixture.srcData;
import static kd.sit.sitbp.business.enums.TaxDataFixture.taxData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.util.BatchResult;

class TaxTaskGuideOpEnumTest {

    private final TaxTaskEntity taxTask = new TaxTaskEntity();

    @Test
    void guideOperationsRecordTheOperationAndDeriveTheStatuses() {
        DynamicObject taxData = taxData(1L);
        DynamicObject src = srcData(11L, "refoprecord", record(100L, "referallsrcdata", "SUCCESS"));
        // The tax data shares the source row's successful refer record, so later statuses build on
        // a referred record.
        taxData.set("refoprecord", src.get("refoprecord"));
        List<DynamicObject> srcs = Collections.singletonList(src);

        DynamicObject lock = record(101L, "lock", "SUCCESS");
        TaxTaskGuideOpEnum.of("lock").handle(taxData, srcs, lock, taxTask);
        assertSame(lock, taxData.getDynamicObject("lockoprecord"));
        assertSame(lock, src.getDynamicObject("lockoprecord"));
        assertEquals("SUCCESS", taxData.getString("lockstatus"));
        // Lock alone gives code 25.
        assertEquals("25", taxData.getString("bizstatus"));

        // 引出并锁定：同时记下引出和锁定
        DynamicObject export = record(102L, "exportreport", "EXPORTED");
        // The one export record fills both the export and lock fields on tax data and source row,
        // its result EXPORTED lands in both status fields, and the code becomes 30.
        TaxTaskGuideOpEnum.of("exportreport").handle(taxData, srcs, export, taxTask);
        assertEquals("EXPORTED", taxData.getString("exportstatus"));
        assertEquals("EXPORTED", taxData.getString("lockstatus"));
        assertEquals(102L, src.getLong("lockoprecord_id"));
        assertEquals("30", taxData.getString("bizstatus"));

        // Undoing the lock replaces only the lock record; export stays, so the code drops from 30
        // to 20.
        TaxTaskGuideOpEnum.of("rollbacklock").handle(taxData, srcs, record(103L, "rollbacklock", "UNLOCKED"), taxTask);
        assertEquals("UNLOCKED", taxData.getString("lockstatus"));
        assertEquals("EXPORTED", taxData.getString("exportstatus"));
        assertEquals("20", taxData.getString("bizstatus"));

        // Declare fills the report record and status and gives 60; the source row's copy is read
        // through the dotted path to its operation type.
        TaxTaskGuideOpEnum.of("declare").handle(taxData, srcs, record(104L, "declare", "SUCCESS"), taxTask);
        assertEquals("SUCCESS", taxData.getString("reportstatus"));
        assertEquals("60", taxData.getString("bizstatus"));
        assertEquals("declare", src.getString("reportoprecord.optype"));
    }

    @Test
    void batchHandlesOnlyTheSuccessfulItemsAndReturnsWhatItChanged() {
        DynamicObject first = taxData(1L);
        DynamicObject second = taxData(2L);
        DynamicObject failed = taxData(3L);
        // The first list holds the successful items and the second the failed ones, as the checks
        // on failed show.
        BatchResult<DynamicObject> batch = new BatchResult<>(new ArrayList<>(Arrays.asList(first, second)),
                new ArrayList<>(Collections.singletonList(failed)));
        DynamicObject src = srcData(11L, "refoprecord", null);
        Map<Long, List<DynamicObject>> srcDataMap = new HashMap<>();
        // Only tax data 1 has source rows; tax data 2 is handled with none.
        srcDataMap.put(1L, Collections.singletonList(src));
        DynamicObject lock = record(101L, "lock", "SUCCESS");

        List<DynamicObject> changed = TaxTaskGuideOpEnum.LOCK.handleBatch(batch, srcDataMap, lock, taxTask);

        // The result lists each handled tax data followed by its source rows, in batch order, and
        // leaves out the failed item.
        assertEquals(Arrays.asList(first, src, second), changed);
        assertEquals("25", second.getString("bizstatus"));
        assertSame(lock, src.getDynamicObject("lockoprecord"));
        assertNull(failed.getDynamicObject("lockoprecord"));
        // The failed item is untouched: no lock record and an empty status.
        assertEquals("", failed.getString("bizstatus"));
    }

    @Test
    void operationsWithoutHandlerDoNothing() {
        DynamicObject taxData = taxData(1L);
        BatchResult<DynamicObject> batch = new BatchResult<>(true, new ArrayList<>(Collections.singletonList(taxData)));

        // Operations without a handler return an empty change list and leave the record as it was.
        assertTrue(TaxTaskGuideOpEnum.EXPORT_BY_LIST.handleBatch(batch, new HashMap<>(), record(1L, "exportbylist",
                "SUCCESS"), taxTask).isEmpty());
        TaxTaskGuideOpEnum.VIEW_CAL_REPORT.handle(taxData, Collections.emptyList(), record(2L, "viewcalreport", ""),
                taxTask);
        assertEquals("", taxData.getString("bizstatus"));
    }

    @Test
    void findsOperationsByCodeAndTellsForwardOnesApart() {
        assertSame(TaxTaskGuideOpEnum.LOCK, TaxTaskGuideOpEnum.of("lock"));
        // rollbacklock resolves to the by-person rollback, and an unknown code yields null rather
        // than throwing.
        assertSame(TaxTaskGuideOpEnum.ROLLBACK_LOCK_BY_PERSON, TaxTaskGuideOpEnum.of("rollbacklock"));
        assertNull(TaxTaskGuideOpEnum.of("zz"));
        // Forward operations such as export and special refer count as yes; rollbacks and null do
        // not.
        assertTrue(TaxTaskGuideOpEnum.isYes("exportreport"));
        assertTrue(TaxTaskGuideOpEnum.isYes("referspecialsrcdata"));
        assertFalse(TaxTaskGuideOpEnum.isYes("rollbacklock"));
        assertFalse(TaxTaskGuideOpEnum.isYes(null));
    }

    @Test
    void statusFiltersAreRewrittenToTheOperationRecordResult() {
        QFilter lockStatus = new QFilter("lockstatus", "=", "A");
        QFilter name = new QFilter("name", "=", "x");
        List<QFilter> filters = new ArrayList<>(Arrays.asList(lockStatus, null, name));

        // convertFilters returns only the filters it rewrote and changes the given list in place:
        // the null entry is removed and the rewritten filter ends up after the untouched name
        // filter.
        List<QFilter> converted = TaxTaskGuideOpEnum.convertFilters(filters);

        assertEquals(1, converted.size());
        QFilter result = converted.get(0);
        assertEquals("lockoprecord.result", result.getProperty());
        assertEquals("=", result.getCP());
        // Operator and value carry over; only the property becomes the operation record's result
        // path.
        assertEquals("A", result.getValue());
        assertEquals(Arrays.asList(name, result), filters);
        // A filter on a field that is not a status comes back as the same instance.
        assertSame(name, TaxTaskGuideOpEnum.convertFilter(name));
        // The refer status field is spelled refertstatus but maps to refoprecord.
        assertEquals("refoprecord.result",
                TaxTaskGuideOpEnum.convertFilter(new QFilter("refertstatus", "=", "A")).getProperty());

        DynamicObject taxData = taxData(1L);
        taxData.set("lockoprecord", record(101L, "lock", "A"));
        // The rewritten filter matches a record whose lock record's result is "A".
        assertTrue(result.test(taxData));
    }

    @Test
    void statusFieldsAreInitialisedFromTheOperationRecords() {
        DynamicObject taxData = taxData(1L);
        taxData.set("refoprecord", record(100L, "referallsrcdata", "SUCCESS"));
        taxData.set("importoprecord", record(101L, "importtaxresult", "IMPORTED"));
        // convertStatus copies each present record's result into its status field, leaves the
        // fields of absent records null and does not touch bizstatus.
        TaxTaskGuideOpEnum.convertStatus(taxData);
        assertEquals("IMPORTED", taxData.getString("importstatus"));
        assertEquals("SUCCESS", taxData.getString("refertstatus"));
        assertNull(taxData.getString("lockstatus"));
        assertEquals("", taxData.getString("bizstatus"));

        DynamicObject other = taxData(2L);
        other.set("feedbackoprecord", record(102L, "feedback", "PUSHED"));
        other.set("importoprecord", record(101L, "importtaxresult", "IMPORTED"));
        // initStatus also derives bizstatus: feedback together with import gives 50.
        TaxTaskGuideOpEnum.initStatus(other);
        assertEquals("PUSHED", other.getString("feedbackstatus"));
        assertEquals("50", other.getString("bizstatus"));

        // 没有操作记录字段的数据不设状态
        DynamicObject opRecord = record(103L, "lock", "SUCCESS");
        // An operation record has none of the record fields, and convertStatus adds no status to
        // it.
        TaxTaskGuideOpEnum.convertStatus(opRecord);
        assertNull(opRecord.get("lockstatus"));
    }

    @Test
    void textsComeFromTheResultEnumOrTheGivenPattern() {
        // The pattern's {0} is filled with 3.
        assertEquals("共3条失败", TaxTaskGuideOpEnum.LOCK.resultLoadKDString("共{0}条失败", 3));
        assertEquals("锁定", TaxTaskGuideOpEnum.LOCK.loadKDString());
        // The given period text is placed into the confirmation message.
        assertEquals("将会把人员在2024年01月的所有个税数据标记为未锁定，确认继续？",
                TaxTaskGuideOpEnum.ROLLBACK_LOCK_BY_PERSON.confirmMsgI18n("2024年01月"));
    }
}
