/*
 * Builds a select list from an entity's metadata and runs it as a query. toQueryProperties takes
 * the header fields that pass a filter, then appends each sub-entry field as entry.field;
 * commonQuery uses DEFAULT_FILTER with that list.
 */
package kd.sit.sitbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.api.DataFilter;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;

/**
 * 按查询描述查询数据
 */
public final class SitDataServiceHelper {

    /**
     * 默认字段过滤：表头的持久化字段（非分录、非 dbIgnore）
     */
    public static final DataFilter<IDataEntityProperty> DEFAULT_FILTER = prop -> !(prop instanceof DynamicCollectionProperty)
            && !(prop instanceof DynamicProperty && ((DynamicProperty) prop).isDbIgnore());

    private SitDataServiceHelper() {
    }

    public static DynamicObject[] commonQuery(PropertiesQueryInfo info, QFilter[] filters) {
        return commonQuery(info, filters, null);
    }

    public static DynamicObject[] commonQuery(PropertiesQueryInfo info, QFilter[] filters, String orderBy) {
        // The default filter leaves entry collections and dbIgnore fields out of the header list;
        // entry fields come in only through getSubProps.
        return new HRBaseServiceHelper(info.getEntityName()).query(toQueryProperties(info, DEFAULT_FILTER), filters, orderBy);
    }

    /**
     * 查询字段：通过过滤的表头字段，加上各分录的 分录.字段
     */
    public static String toQueryProperties(PropertiesQueryInfo info, DataFilter<IDataEntityProperty> filter) {
        List<String> props = new ArrayList<>(32);
        for (IDataEntityProperty prop : EntityMetadataCache.getDataEntityType(info.getEntityName()).getProperties()) {
            if (filter.accept(prop)) {
                props.add(prop.getName());
            }
        }
        for (Map.Entry<String, String[]> entry : info.getSubProps().entrySet()) {
            for (String subProp : entry.getValue()) {
                // An entry "entryentity" with sub fields {"item", "amount"} adds
                // "entryentity.item" and "entryentity.amount".
                props.add(entry.getKey() + "." + subProp);
            }
        }
        // Header fields come first in metadata order, followed by entry fields; duplicates are not
        // removed.
        return String.join(",", props);
    }
}
