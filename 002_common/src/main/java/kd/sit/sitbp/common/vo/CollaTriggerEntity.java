/*
 * Serializable trigger description that holds a trigger id, the fieldMap flag kept as a string, an
 * object name, a map from field to rule id, and a list of execution plugins. Jackson skips unknown
 * JSON properties when reading it. The plugin list is left out of JSON entirely, so plugins are
 * attached in code after deserialization. The field-rule map and the plugin list are created empty
 * on first access.
 */
package kd.sit.sitbp.common.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * description: 联动触发对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollaTriggerEntity implements Serializable {

    private static final long serialVersionUID = 1462871400068495111L;

    /**
     * 联动触发条件主键
     */
    private Long triggerId;
    
    /**是否启用，差值对比（字段联动）参数 */
    private String fieldMap;
    
    /**
     * 业务对象名
     */
    private String objectName;
    /**
     * 联动触发条件包含的联动字段和规则
     */
    private Map<String, Long> fieldRules;

    /**
     * Jackson neither writes nor reads this field, so a deserialized instance starts with null
     * here and getPlugins returns a new empty list.
     */
    @JsonIgnore
    private List<AbstractCloudCollaExecutePlugin> plugins;

    public Long getTriggerId() {
        return this.triggerId;
    }

    public void setTriggerId(Long triggerId) {
        this.triggerId = triggerId;
    }
    
    public String getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(String fieldMap) {
        this.fieldMap = fieldMap;
    }

    /**
     * Kept for Boolean callers: true is stored as "1" and false as "0". A null argument throws
     * NullPointerException on unboxing.
     */
    @Deprecated
    public void setFieldMap(Boolean fieldMap) {
        this.fieldMap = fieldMap ? "1" : "0";
    }
    
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Callers can add plugins to the returned list directly, since it is the stored instance and
     * not a copy.
     */
    public List<AbstractCloudCollaExecutePlugin> getPlugins() {
        if (plugins == null) {
            this.plugins = new ArrayList<>();
        }
        return plugins;
    }

    public void setPlugins(List<AbstractCloudCollaExecutePlugin> plugins) {
        this.plugins = plugins;
    }

    @Override
    public String toString(){
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Lazily creates an empty HashMap so callers can put field-to-rule entries without first
     * calling setFieldRules.
     */
    public Map<String, Long> getFieldRules() {
        if (this.fieldRules == null) {
            this.fieldRules = new HashMap<>();
        }
        return this.fieldRules;
    }

    public void setFieldRules(Map<String, Long> fieldRules) {
        this.fieldRules = fieldRules;
    }
}
