/*
 * Tests ImportOperationResultHelper.dealOperationResult, which takes an OperationResult, a map
 * from entity id to import row number and a caller-owned map from row number to messages. It moves
 * each error message into the list of its row, and when the operation fails without details it
 * writes the overall message to every row. The rows fixture puts id 11 on row 3 and id 12 on row
 * 4.
 */
package kd.sit.sitbp.business.importutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

/**
 * 引入操作结果按行号收集错误
 */
class ImportOperationResultHelperTest {

    private static Map<Long, Integer> rows() {
        Map<Long, Integer> rows = new HashMap<>();
        rows.put(11L, 3);
        rows.put(12L, 4);
        return rows;
    }

    @Test
    void errorsOfFailedOperationGoToTheirRows() {
        OperationResult result = new OperationResult();
        result.addErrorInfo(new OperateInfo(11L, "bad"));
        // The key given as the string "11" still reaches row 3 and is appended after "bad" in the
        // order the errors were added.
        result.addErrorInfo(new OperateInfo("11", "worse"));
        // Id 99 has no row, so its message is dropped and no entry is created for it.
        result.addErrorInfo(new OperateInfo(99L, "not imported"));
        Map<Integer, List<String>> errors = new HashMap<>();

        ImportOperationResultHelper.dealOperationResult(result, rows(), errors);

        // Row 4 has no entry at all, because nothing failed for id 12.
        assertEquals(Collections.singletonMap(3, Arrays.asList("bad", "worse")), errors);
    }

    @Test
    void successfulOperationAddsNothing() {
        Map<Integer, List<String>> errors = new HashMap<>();
        // A successful result with no error info leaves the caller's map untouched.
        ImportOperationResultHelper.dealOperationResult(new OperationResult(), rows(), errors);
        assertTrue(errors.isEmpty());
    }

    @Test
    void failureWithoutDetailsReplacesEveryRowAndThrows() {
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        result.setMessage("boom");
        Map<Integer, List<String>> errors = new HashMap<>();
        // The stored "old" message on row 3 is replaced rather than appended to, and row 4 gets
        // the same message.
        errors.put(3, new ArrayList<>(Collections.singletonList("old")));

        KDBizException e = assertThrows(KDBizException.class,
                () -> ImportOperationResultHelper.dealOperationResult(result, rows(), errors));

        // After filling the rows, the helper throws a KDBizException carrying the result's
        // message.
        assertEquals("boom", e.getMessage());
        assertEquals(Collections.singletonList("boom"), errors.get(3));
        assertEquals(Collections.singletonList("boom"), errors.get(4));
    }

    @Test
    void cancelledOrInvalidImportMessageIsNotSpreadToRows() {
        for (SInsuranceInfoEnum info : new SInsuranceInfoEnum[]{SInsuranceInfoEnum.COMMON_IMPORT_CANCEL_OP,
                SInsuranceInfoEnum.COMMON_IMPORT_VALIDATE_DATA_ERR}) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            // The enum text sits inside a longer message, and the call still returns normally
            // without writing any row.
            result.setMessage("2 rows: " + info.getErrInfo());
            Map<Integer, List<String>> errors = new HashMap<>();

            ImportOperationResultHelper.dealOperationResult(result, rows(), errors);

            assertTrue(errors.isEmpty());
        }
    }
}
