/* Stand-in for the Kingdee Cosmic platform class kd.bos.permission.cache.SuperUserCache: whether a user is a super user, as set up in PermissionServiceHelper. */
package kd.bos.permission.cache;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SuperUserCache {

    public static boolean isSuperUser(long userId) {
        return PermissionServiceHelper.isSuperUser(userId);
    }
}
