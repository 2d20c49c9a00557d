/* Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper: the basedata visible to orgs, as a filter on the entity's main org field (no sharing strategies here). */
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        return getBaseDataFilter(entityId, Collections.singletonList(orgId), true);
    }

    // 不存在共享数据，是否去重不影响结果
    public static QFilter getBaseDataFilter(String entityId, List<Long> orgIds, boolean isRemoveDup) {
        String mainOrg = EntityMetadataCache.getDataEntityType(entityId).getMainOrg();
        return new QFilter(mainOrg, "in", orgIds);
    }
}
