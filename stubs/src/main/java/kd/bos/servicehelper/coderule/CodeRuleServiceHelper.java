/* Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.coderule.CodeRuleServiceHelper: bill numbers from the code rule a caller set up for an entity (prefix + zero-padded serial counting up from 1); a serial outgrowing its length fails with the platform's length error code, an entity without a rule fails. setCodeRule is the set-up entry point. */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;

public class CodeRuleServiceHelper {

    private static final Map<String, CodeRule> RULES = new ConcurrentHashMap<>();

    // 设置实体的编码规则，流水号从 1 重新计数
    public static void setCodeRule(String entityId, String prefix, int serialLength) {
        RULES.put(entityId, new CodeRule(prefix, serialLength));
    }

    public static String getNumber(String entityId, DynamicObject data, String orgId) {
        CodeRule rule = RULES.get(entityId);
        if (rule == null) {
            throw new KDBizException("实体" + entityId + "没有可用的编码规则。");
        }
        return rule.next(entityId);
    }

    private static class CodeRule {
        private final String prefix;
        private final int serialLength;
        private long serial;

        CodeRule(String prefix, int serialLength) {
            this.prefix = prefix;
            this.serialLength = serialLength;
        }

        synchronized String next(String entityId) {
            String text = String.valueOf(serial + 1);
            if (text.length() > serialLength) {
                throw new KDException(new ErrorCode("CodeRule_Specific_PageCacheKey_propertiesMap",
                        "编码规则流水号超出长度：" + entityId));
            }
            serial++;
            StringBuilder number = new StringBuilder(prefix);
            for (int i = text.length(); i < serialLength; i++) {
                number.append('0');
            }
            return number.append(text).toString();
        }
    }
}
