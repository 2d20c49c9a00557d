/* Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.permission.PermissionServiceHelper: answers from the grants set up with grant/grantAll/setSuperUser; no grant means no org and no permission. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    // 键：用户|应用|实体|权限项
    private static final Map<String, Grant> GRANTS = new HashMap<>();
    private static final Set<Long> SUPER_USERS = new HashSet<>();

    private static final class Grant {
        boolean all;
        final Set<Long> orgIds = new LinkedHashSet<>();

        boolean any() {
            return all || !orgIds.isEmpty();
        }
    }

    // 授权：用户在这些组织上拥有该应用、实体的权限项（可多次调用累加）
    public static synchronized void grant(long userId, String appId, String entity, String permItem, long... orgIds) {
        Grant grant = GRANTS.computeIfAbsent(key(userId, appId, entity, permItem), k -> new Grant());
        for (long orgId : orgIds) {
            grant.orgIds.add(orgId);
        }
    }

    // 授权：用户在全部组织上拥有该应用、实体的权限项
    public static synchronized void grantAll(long userId, String appId, String entity, String permItem) {
        GRANTS.computeIfAbsent(key(userId, appId, entity, permItem), k -> new Grant()).all = true;
    }

    public static synchronized void setSuperUser(long userId, boolean superUser) {
        if (superUser) {
            SUPER_USERS.add(userId);
        } else {
            SUPER_USERS.remove(userId);
        }
    }

    // 清除全部授权与超级用户
    public static synchronized void reset() {
        GRANTS.clear();
        SUPER_USERS.clear();
    }

    // 组织视图类型不区分：各视图下的授权相同
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem) {
        return getAllPermOrgs(userId, appId, entity, permItem);
    }

    public static synchronized HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        if (SUPER_USERS.contains(userId)) {
            return new HasPermOrgResult(true, null);
        }
        Grant grant = GRANTS.get(key(userId, appId, entity, permItem));
        if (grant == null) {
            return new HasPermOrgResult(false, null);
        }
        return new HasPermOrgResult(grant.all, grant.all ? null : new ArrayList<>(grant.orgIds));
    }

    // 用户在任一权限上拥有的组织之并集
    public static synchronized HasPermOrgResult getUserHasPermOrgs(long userId) {
        if (SUPER_USERS.contains(userId)) {
            return new HasPermOrgResult(true, null);
        }
        String prefix = userId + "|";
        Set<Long> orgIds = new LinkedHashSet<>();
        for (Map.Entry<String, Grant> entry : GRANTS.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                if (entry.getValue().all) {
                    return new HasPermOrgResult(true, null);
                }
                orgIds.addAll(entry.getValue().orgIds);
            }
        }
        return new HasPermOrgResult(false, new ArrayList<>(orgIds));
    }

    public static synchronized boolean checkPermission(long userId, String appId, String entity, String permItem) {
        Grant grant = GRANTS.get(key(userId, appId, entity, permItem));
        return SUPER_USERS.contains(userId) || grant != null && grant.any();
    }

    // 对该实体有任一权限项即可查看
    public static synchronized boolean hasViewPermission(long userId, String appId, String entity) {
        if (SUPER_USERS.contains(userId)) {
            return true;
        }
        String prefix = userId + "|" + appId + "|" + entity + "|";
        for (Map.Entry<String, Grant> entry : GRANTS.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue().any()) {
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    private static String key(long userId, String appId, String entity, String permItem) {
        return userId + "|" + appId + "|" + entity + "|" + permItem;
    }
}
