/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.utils.OrmUtils: deep copy of a record (rows of collections copied, referenced basedata shared), optionally only persisted properties and without primary keys. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class OrmUtils {

    public static Object clone(Object dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject src = (DynamicObject) dataEntity;
        DynamicObject dst = new DynamicObject(src.getDataEntityType());
        for (IDataEntityProperty prop : src.getDataEntityType().getProperties()) {
            if (onlyDbProperty && prop instanceof DynamicProperty && ((DynamicProperty) prop).isDbIgnore()) {
                continue;
            }
            String name = prop.getName();
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(name);
                for (DynamicObject row : src.getDynamicObjectCollection(name)) {
                    rows.add((DynamicObject) clone(row, onlyDbProperty, clearPrimaryKeyValue));
                }
            } else if (prop instanceof BasedataProp) {
                Object ref = src.get(name);
                dst.set(name, ref != null ? ref : src.get(((BasedataProp) prop).getRefIdPropName()));
            } else if (!(clearPrimaryKeyValue && "id".equals(name))) {
                dst.set(name, src.get(name));
            }
        }
        return dst;
    }
}
