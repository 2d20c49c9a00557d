/*
 * Describes a query on one entity together with the fields to read from each of its entries, kept
 * in the order they were added.
 */
package kd.sit.sitbp.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询描述：实体及要查询的分录字段
 */
public class PropertiesQueryInfo {

    private final String entityName;

    /**
     * 分录标识 - 分录字段
     */
    private final Map<String, String[]> subProps = new LinkedHashMap<>(4);

    public PropertiesQueryInfo(String entityName) {
        this.entityName = entityName;
    }

    /**
     * Returns this so calls can be chained. Adding an existing entry key again replaces its fields
     * but keeps its original position.
     */
    public PropertiesQueryInfo subProp(String entryKey, String[] props) {
        subProps.put(entryKey, props);
        return this;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, String[]> getSubProps() {
        return subProps;
    }
}
