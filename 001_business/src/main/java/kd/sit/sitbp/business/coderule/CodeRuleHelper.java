/*
 * Obtains a document number from the code rule service for a dynamic object, using the name of the
 * object's type as the entity id. Any failure is logged and rethrown as a KDException whose error
 * code is ERRCODE_CODERULE_VALIDATE_NUMBER, with a specific or generic message.
 * getCodeRuleExceptionInfo reads the message back only from exceptions carrying that code, so
 * callers can show what getNumber reported.
 */
package kd.sit.sitbp.business.coderule;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

/**
 * 编码规则工具类
 */
public class CodeRuleHelper {

    private static final Log log = LogFactory.getLog(CodeRuleHelper.class);

    public static final String ERRCODE_CODERULE_VALIDATE_NUMBER = "ERRCODE_CODERULE_VALIDATE_NUMBER";

    private CodeRuleHelper() {
    }

    /**
     * 按编码规则获取单据编号，失败时统一包装为编码规则异常
     *
     * @param entityDy 业务数据
     * @param orgId    组织
     */
    public static String getNumber(DynamicObject entityDy, String orgId) {
        try {
            final String entityId = entityDy.getDynamicObjectType().getName();
            return CodeRuleServiceHelper.getNumber(entityId, entityDy, orgId);
        } catch (Exception exception) {
            log.error("CodeRuleHelper.getNumber: ", exception);

            KDException codeRuleExc = null;
            if (exception instanceof KDException) {
                KDException kdException = (KDException) exception;
                // The empty delimiter simply concatenates the messages. Both checks below compare
                // the same error code, so at most one message is ever added.
                StringJoiner errMsg = new StringJoiner("");

                if ("CodeRule_Specific_PageCacheKey_propertiesMap".equals(kdException.getErrorCode().getCode())) {
                    errMsg.add(SInsuranceInfoEnum.COMMON_CODE_RULE_ERR_LENGTH.getErrInfo());
                }

                if (ERRCODE_CODERULE_VALIDATE_NUMBER.equals(kdException.getErrorCode().getCode())) {
                    errMsg.add(kdException.getErrorCode().getMessage());
                }

                // When neither code matched, errMsg stays empty and control falls through to the
                // generic system-error exception below.
                if (errMsg.length() > 0) {
                    ErrorCode errorCode = new ErrorCode(ERRCODE_CODERULE_VALIDATE_NUMBER, errMsg.toString());
                    // The caught exception is passed as the message argument of the new exception.
                    codeRuleExc = new KDException(errorCode, new Object[]{exception});
                    throw codeRuleExc;
                }
            }

            ErrorCode errorCode = new ErrorCode(ERRCODE_CODERULE_VALIDATE_NUMBER, SInsuranceInfoEnum.COMMON_CODE_RULE_SYSTEM_ERR.getErrInfo());
            codeRuleExc = new KDException(errorCode, new Object[]{exception});
            throw codeRuleExc;
        }
    }

    public static String getCodeRuleExceptionInfo(Exception exception) {
        if (exception instanceof KDException) {
            KDException kdException = (KDException) exception;

            if (ERRCODE_CODERULE_VALIDATE_NUMBER.equals(kdException.getErrorCode().getCode())) {
                return kdException.getErrorCode().getMessage();
            }
        }

        // Returns null for non-KDException input or any other error code, so callers must handle
        // null.
        return null;
    }
}
