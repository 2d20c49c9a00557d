/* Stand-in for the HR base platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: the data service bound to one entity, over the same in-memory store; query/load give full records, queryOriginalCollection gives flat rows. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject loadSingle(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> records = DataStore.query(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    /**
     * selectFields is ignored, so every returned record carries all of its fields, unlike the
     * platform, which loads only the listed fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBys) {
        List<DynamicObject> records = DataStore.query(entityName, filters);
        DataStore.sort(records, orderBys);
        return records.toArray(new DynamicObject[0]);
    }

    /**
     * selectFields is ignored here too, so the first stored match comes back as a full record
     * rather than with only the listed fields.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }

    public void delete(Object[] pks) {
        DataStore.delete(entityName, pks);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }
}
