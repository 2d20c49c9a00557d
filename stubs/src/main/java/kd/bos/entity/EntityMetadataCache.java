/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntityMetadataCache: the registry of entity types; register(type) is the set-up entry point. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = entityNumber == null ? null : TYPES.get(entityNumber);
        if (type == null) {
            throw new KDBizException("实体元数据不存在：" + entityNumber);
        }
        return type;
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }
}
