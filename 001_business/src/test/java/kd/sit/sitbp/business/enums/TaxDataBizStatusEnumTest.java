/*
 * Exercises how the business status of a tax record is derived and moved. The status is read from
 * the record's operation records, where rollback operation types count as undone, or from eight
 * operation flags where the furthest operation wins. Lock and unlock map one status code to
 * another, codes between constants resolve to the lower constant, comparisons order codes, and
 * rollback rebuilds the records from raw source rows. Records and entity types come from
 * TaxDataFixture, and the comparisons pin REFER to code 15.
 */
package kd.sit.sitbp.business.enums;

import static kd.sit.sitbp.business.enums.TaxDataFixture.record;
import static kd.sit.sitbp.business.enums.TaxDataFixture.srcData;
import static kd.sit.sitbp.business.enums.TaxDataFixture.taxData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class TaxDataBizStatusEnumTest {

    @Test
    void statusOfATaxRecordComesFromItsOperationRecords() {
        DynamicObject taxData = taxData(1L);
        taxData.set("refoprecord", record(100L, "referallsrcdata", "SUCCESS"));
        taxData.set("exportoprecord", record(101L, "exportreport", "SUCCESS"));
        // The lock record carries the exportreport operation type, and with export also done the
        // result is EXPORT_LOCK rather than LOCK.
        taxData.set("lockoprecord", record(101L, "exportreport", "SUCCESS"));
        assertSame(TaxDataBizStatusEnum.EXPORT_LOCK, TaxDataBizStatusEnum.getStatusEnum(taxData));

        // A rollbacklock record counts as no lock, so the status falls back to EXPORT.
        taxData.set("lockoprecord", record(102L, "rollbacklock", "SUCCESS"));
        assertSame(TaxDataBizStatusEnum.EXPORT, TaxDataBizStatusEnum.getStatusEnum(taxData));

        taxData.set("exportoprecord", null);
        // With the export record cleared and refer replaced by its rollback, nothing forward
        // remains and the status is BACK.
        taxData.set("refoprecord", record(103L, "rollbackrefersrcdata", "SUCCESS"));
        assertSame(TaxDataBizStatusEnum.BACK, TaxDataBizStatusEnum.getStatusEnum(taxData));
    }

    @Test
    void withoutAReferRecordReferIsReadFromTheStoredStatus() {
        DynamicObject taxData = taxData(1L);
        // Without a refer record the stored code stands in for it: 20 yields REFER, 10 yields
        // BACK.
        taxData.set("bizstatus", "20");
        assertSame(TaxDataBizStatusEnum.REFER, TaxDataBizStatusEnum.getStatusEnum(taxData));
        taxData.set("bizstatus", "10");
        assertSame(TaxDataBizStatusEnum.BACK, TaxDataBizStatusEnum.getStatusEnum(taxData));
    }

    @Test
    void higherOperationsWinOverLowerOnes() {
        // In the eight-flag form the second and third flags give EXPORT_LOCK; all eight give END
        // and all but the last give CONFIRM, so the furthest set flag decides.
        assertSame(TaxDataBizStatusEnum.EXPORT_LOCK,
                TaxDataBizStatusEnum.getStatusEnum(false, true, true, false, false, false, false, false));
        assertSame(TaxDataBizStatusEnum.END,
                TaxDataBizStatusEnum.getStatusEnum(true, true, true, true, true, true, true, true));
        assertSame(TaxDataBizStatusEnum.CONFIRM,
                TaxDataBizStatusEnum.getStatusEnum(true, true, true, true, true, true, true, false));
        // The sixth flag alone is enough for DECLARE; earlier flags need not be set.
        assertSame(TaxDataBizStatusEnum.DECLARE,
                TaxDataBizStatusEnum.getStatusEnum(false, false, false, false, false, true, false, false));
        assertSame(TaxDataBizStatusEnum.FEEDBACK,
                TaxDataBizStatusEnum.getStatusEnum(true, true, true, true, true, false, false, false));
        // 推送算薪须已引入税局结果
        assertSame(TaxDataBizStatusEnum.LOCK,
                TaxDataBizStatusEnum.getStatusEnum(true, false, true, false, true, false, false, false));
        // Only the fourth flag gives IMPORT and no flags give BACK, while the seven-flag overload
        // with none set gives REFER.
        assertSame(TaxDataBizStatusEnum.IMPORT,
                TaxDataBizStatusEnum.getStatusEnum(false, false, false, true, false, false, false, false));
        assertSame(TaxDataBizStatusEnum.BACK,
                TaxDataBizStatusEnum.getStatusEnum(false, false, false, false, false, false, false, false));
        assertSame(TaxDataBizStatusEnum.REFER,
                TaxDataBizStatusEnum.getStatusEnum(false, false, false, false, false, false, false));
    }

    @Test
    void lockAndUnlockMoveBetweenTheLockStatuses() {
        // Locking from 20 gives EXPORT_LOCK; null, 15 and 25 give LOCK; 60 comes back as DECLARE
        // instead of a lock status.
        assertSame(TaxDataBizStatusEnum.EXPORT_LOCK, TaxDataBizStatusEnum.statusAfterLock("20"));
        assertSame(TaxDataBizStatusEnum.LOCK, TaxDataBizStatusEnum.statusAfterLock(null));
        assertSame(TaxDataBizStatusEnum.LOCK, TaxDataBizStatusEnum.statusAfterLock("15"));
        assertSame(TaxDataBizStatusEnum.LOCK, TaxDataBizStatusEnum.statusAfterLock("25"));
        assertSame(TaxDataBizStatusEnum.DECLARE, TaxDataBizStatusEnum.statusAfterLock("60"));

        // Unlocking 25 or 15 goes to REFER, 30 and 60 go to EXPORT, and null goes to NEW.
        assertSame(TaxDataBizStatusEnum.REFER, TaxDataBizStatusEnum.statusAfterUnLock("25"));
        assertSame(TaxDataBizStatusEnum.EXPORT, TaxDataBizStatusEnum.statusAfterUnLock("30"));
        assertSame(TaxDataBizStatusEnum.EXPORT, TaxDataBizStatusEnum.statusAfterUnLock("60"));
        assertSame(TaxDataBizStatusEnum.REFER, TaxDataBizStatusEnum.statusAfterUnLock("15"));
        assertSame(TaxDataBizStatusEnum.NEW, TaxDataBizStatusEnum.statusAfterUnLock(null));

        // 25 and 90 count as locked, while 20 and null do not.
        assertTrue(TaxDataBizStatusEnum.isLocked("25"));
        assertTrue(TaxDataBizStatusEnum.isLocked("90"));
        assertFalse(TaxDataBizStatusEnum.isLocked("20"));
        assertFalse(TaxDataBizStatusEnum.isLocked(null));
    }

    @Test
    void codesBetweenConstantsFallToTheLowerOne() {
        // 16 falls to REFER at 15 and 02 falls to NEW; null also gives NEW.
        assertSame(TaxDataBizStatusEnum.REFER, TaxDataBizStatusEnum.fromCode("16"));
        assertSame(TaxDataBizStatusEnum.EXPORT_LOCK, TaxDataBizStatusEnum.fromCode("30"));
        assertSame(TaxDataBizStatusEnum.END, TaxDataBizStatusEnum.fromCode("99"));
        assertSame(TaxDataBizStatusEnum.NEW, TaxDataBizStatusEnum.fromCode("02"));
        assertSame(TaxDataBizStatusEnum.NEW, TaxDataBizStatusEnum.fromCode(null));

        assertEquals("已申报", TaxDataBizStatusEnum.getI18nNameByCode("60"));
        // An unknown code gets the name of NEW.
        assertEquals("新增", TaxDataBizStatusEnum.getI18nNameByCode("zz"));
        assertEquals("锁定", TaxDataBizStatusEnum.LOCK.getI18nParamString());
    }

    @Test
    void comparisonsTreatAnEmptyCodeAsLowest() {
        // REFER is 15: less than 20, not less than 15, but less than or equal to it.
        assertTrue(TaxDataBizStatusEnum.REFER.isLessThan("20"));
        assertFalse(TaxDataBizStatusEnum.REFER.isLessThan("15"));
        assertTrue(TaxDataBizStatusEnum.REFER.isLessEqThan("15"));
        // Null and empty codes rank lowest: REFER is never less than or equal to them and is
        // greater than "".
        assertFalse(TaxDataBizStatusEnum.REFER.isLessEqThan(null));
        assertFalse(TaxDataBizStatusEnum.REFER.isLessThan(""));
        assertTrue(TaxDataBizStatusEnum.REFER.isGreaterThan("11"));
        assertTrue(TaxDataBizStatusEnum.REFER.isGreaterThan(""));
        assertTrue(TaxDataBizStatusEnum.REFER.isGreaterEqThan("15"));
        assertFalse(TaxDataBizStatusEnum.REFER.isGreaterEqThan("20"));
    }

    @Test
    void rollbackKeepsAnOperationOnlyWhenEveryRawRowHasIt() {
        // Both raw rows share the same refer record, but only one holds a successful lock; the
        // other holds its rollback.
        DynamicObject refer = record(100L, "referallsrcdata", "SUCCESS");
        DynamicObject lock = record(101L, "lock", "SUCCESS");
        DynamicObject unlock = record(102L, "rollbacklock", "SUCCESS");
        DynamicObject locked = srcData(11L, "lockoprecord", lock);
        DynamicObject unlocked = srcData(12L, "lockoprecord", unlock);
        for (DynamicObject raw : Arrays.asList(locked, unlocked)) {
            raw.set("refoprecord", refer);
        }

        DynamicObject taxData = taxData(1L);
        // Because not every raw row is locked, the tax record takes the rollback record and code
        // 15, while the refer record found on both rows is kept.
        TaxDataBizStatusEnum.rollbackStatusFromRawData(taxData, Arrays.asList(locked, unlocked));
        assertSame(unlock, taxData.getDynamicObject("lockoprecord"));
        assertSame(refer, taxData.getDynamicObject("refoprecord"));
        assertEquals("15", taxData.getString("bizstatus"));

        // Reversing the row order gives the same outcome.
        TaxDataBizStatusEnum.rollbackStatusFromRawData(taxData, Arrays.asList(unlocked, locked));
        assertSame(unlock, taxData.getDynamicObject("lockoprecord"));

        // With only the locked row the lock record is kept and the code becomes 25; the same
        // taxData is reused, so each call overwrites what the previous one set.
        TaxDataBizStatusEnum.rollbackStatusFromRawData(taxData, Collections.singletonList(locked));
        assertSame(lock, taxData.getDynamicObject("lockoprecord"));
        assertEquals("25", taxData.getString("bizstatus"));
    }
}
