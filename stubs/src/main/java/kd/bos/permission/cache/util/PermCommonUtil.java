/* Stand-in for the Kingdee Cosmic platform class kd.bos.permission.cache.util.PermCommonUtil: finds an org view (bos_org_viewschema record) by its number. */
package kd.bos.permission.cache.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermCommonUtil {

    // 未找到时为 null
    public static Long getViewIdByNumber(String viewNumber) {
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id",
                new QFilter[] {new QFilter("number", "=", viewNumber)});
        return view == null ? null : view.getLong("id");
    }
}
