/* Stand-in for the HR base platform class kd.hr.hbp.bussiness.cert.HRCertCommonHelper: the licence service. No licence is installed here, so every count check and every count update answers FORBIDDEN and records nothing; groups of business objects are registered by the caller. */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRCertCommonHelper {
    // 键：应用|表单 -> 权益组
    private static final Map<String, String> GROUP_OF_BIZ_OBJ = new ConcurrentHashMap<>();
    private static final Map<String, String> GROUP_NAMES = new ConcurrentHashMap<>();

    // 登记权益组及其所含业务对象
    public static void registerGroup(String groupId, String groupName, String appId, String... formIds) {
        GROUP_NAMES.put(groupId, groupName);
        for (String formId : formIds) {
            GROUP_OF_BIZ_OBJ.put(appId + "|" + formId, groupId);
        }
    }

    public static String getGroupIdByBizObjID(String appId, String formId) {
        return GROUP_OF_BIZ_OBJ.get(appId + "|" + formId);
    }

    public static String getGroupName(String groupId) {
        return groupId == null ? null : GROUP_NAMES.getOrDefault(groupId, groupId);
    }

    public static Map<String, String> verifyCertCount(String appId, String formId) {
        return verifyCertCount(getGroupIdByBizObjID(appId, formId));
    }

    public static Map<String, String> verifyCertCount(String appId, String formId, int count) {
        return verifyCertCount(getGroupIdByBizObjID(appId, formId));
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return forbidden(groupId);
    }

    // 未安装许可：不记录已用数量
    public static Map<String, String> updateUsedCertCount(String appId, String formId, int count) {
        return forbidden(getGroupIdByBizObjID(appId, formId));
    }

    // 未安装许可：一律禁用
    private static Map<String, String> forbidden(String groupId) {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", "“" + getGroupName(groupId) + "”未获得许可，已禁用。");
        return result;
    }
}
