/* Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.SaveServiceHelper: writes records into the in-memory store (insert or update; empty pks get ids from IDService). It is also the set-up entry point for putting records into the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            DataStore.save(dataEntity);
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
