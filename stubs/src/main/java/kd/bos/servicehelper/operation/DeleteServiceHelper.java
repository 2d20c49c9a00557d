/* Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.DeleteServiceHelper: removes records from the in-memory store by pk or by filter and answers how many were removed. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(DynamicObjectType type, Object[] pks) {
        return DataStore.delete(type.getName(), pks);
    }

    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }
}
