/*
 * Checks CodeRuleHelper.getNumber against rules registered once for the whole class. A four-digit
 * serial entity counts up from NO-0001, and a one-digit entity runs out after S9. Running past the
 * serial length gives the length error. Any other failure, such as an unknown entity or a null
 * bill, gives the general code-rule error message. Serial counters carry over between calls, so
 * each entity is used by only one test.
 */
package kd.sit.sitbp.business.coderule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

/**
 * 按编码规则取单据编号，失败时统一为编码规则异常
 */
class CodeRuleHelperTest {

    private static DynamicObject bill(String entity) {
        return new DynamicObject(new MainEntityType(entity));
    }

    @BeforeAll
    static void rules() {
        // The prefix and serial width set the form of the number, for example "NO-" with 4 digits
        // gives NO-0001.
        CodeRuleServiceHelper.setCodeRule("t7_bill", "NO-", 4);
        CodeRuleServiceHelper.setCodeRule("t7_shortbill", "S", 1);
    }

    @Test
    void numbersComeFromTheRuleCountingUp() {
        assertEquals("NO-0001", CodeRuleHelper.getNumber(bill("t7_bill"), "100"));
        assertEquals("NO-0002", CodeRuleHelper.getNumber(bill("t7_bill"), "100"));
    }

    @Test
    void numberTooLongGivesTheLengthError() {
        // S1 to S9 use up the one-digit serial. The tenth number would need two digits, so it
        // fails with the length error code, and getCodeRuleExceptionInfo returns the same length
        // message.
        for (int i = 1; i <= 9; i++) {
            assertEquals("S" + i, CodeRuleHelper.getNumber(bill("t7_shortbill"), "100"));
        }
        KDException e = assertThrows(KDException.class, () -> CodeRuleHelper.getNumber(bill("t7_shortbill"), "100"));

        String lengthErr = SInsuranceInfoEnum.COMMON_CODE_RULE_ERR_LENGTH.getErrInfo();
        assertEquals(CodeRuleHelper.ERRCODE_CODERULE_VALIDATE_NUMBER, e.getErrorCode().getCode());
        assertEquals(lengthErr, e.getMessage());
        assertEquals(lengthErr, CodeRuleHelper.getCodeRuleExceptionInfo(e));
    }

    @Test
    void otherFailuresGiveTheSystemError() {
        String systemErr = SInsuranceInfoEnum.COMMON_CODE_RULE_SYSTEM_ERR.getErrInfo();
        // An entity with no rule and a null bill both end in the system error message. An
        // exception that is not a KDException gives null.
        KDException noRule = assertThrows(KDException.class, () -> CodeRuleHelper.getNumber(bill("t7_norule"), "100"));
        KDException noBill = assertThrows(KDException.class, () -> CodeRuleHelper.getNumber(null, "100"));

        assertEquals(systemErr, CodeRuleHelper.getCodeRuleExceptionInfo(noRule));
        assertEquals(systemErr, CodeRuleHelper.getCodeRuleExceptionInfo(noBill));
        assertNull(CodeRuleHelper.getCodeRuleExceptionInfo(new IllegalStateException("x")));
    }
}
