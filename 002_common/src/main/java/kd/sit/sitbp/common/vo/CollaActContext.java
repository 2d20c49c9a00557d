/*
 * Mutable per-item state for one accounting item in a linked scheme. It holds the rule, scene,
 * policy and item identifiers, the scheme detail row with its index, the rule engine output and
 * the entity-keyed data from field mapping and field rules. Three collections (triggers and the
 * two result maps) are created on first access and have no setters. The other fields are plain
 * properties that stay null until set, including the back reference to the parent
 * CollaRuleExecuteContext.
 */
package kd.sit.sitbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 联动方案中一个核算项目的执行上下文
 */
public class CollaActContext implements Serializable {

    private static final long serialVersionUID = -4652187395025370824L;

    // 所属的规则执行上下文（toString 不可反射此引用）
    private CollaRuleExecuteContext parentCollaRuleExecuteContext;

    // 核算方案明细行
    private DynamicObject payRollActGrpEntry;

    // 明细行序号
    private int index;

    // 协作规则设计
    private Long ruleId;

    // 场景
    private Long sceneId;

    // 标准政策
    private Long policyId;

    private String sceneNumber;

    // 场景所属应用编码
    private String sceneAppNumber;

    // 核算项目
    private Long payRollActId;

    private String payRollActName;

    // 字段规则引入的策略
    private List<Long> policyIds;

    // 规则引擎结果：policyId 或 policyId_ruleDesignId - 结果行
    private Map<String, List<Map<String, Object>>> ruleEngineResult;

    /**
     * There is no setter; getTriggers creates the list with capacity 4, and callers fill it
     * through the returned reference.
     */
    private List<CollaTriggerEntity> triggers;

    // 字段映射结果：实体 - 数据
    private Map<String, List<DynamicObject>> fieldMapResultData;

    // 字段规则结果：实体 - 数据
    private Map<String, List<DynamicObject>> fieldRuleResultData;

    public List<CollaTriggerEntity> getTriggers() {
        // Lazy creation means getTriggers never returns null, and every call returns the same
        // list, so additions made by one caller are seen by all.
        if (triggers == null) {
            triggers = new ArrayList<>(4);
        }
        return triggers;
    }

    public Map<String, List<DynamicObject>> getFieldMapResultData() {
        // The first call creates an empty HashMap with initial capacity 4 and later calls return
        // it, so callers put entity lists into it directly; getFieldRuleResultData works the same
        // way.
        if (fieldMapResultData == null) {
            fieldMapResultData = new HashMap<>(4);
        }
        return fieldMapResultData;
    }

    public Map<String, List<DynamicObject>> getFieldRuleResultData() {
        if (fieldRuleResultData == null) {
            fieldRuleResultData = new HashMap<>(4);
        }
        return fieldRuleResultData;
    }

    public CollaRuleExecuteContext getParentCollaRuleExecuteContext() {
        return parentCollaRuleExecuteContext;
    }

    public void setParentCollaRuleExecuteContext(CollaRuleExecuteContext parentCollaRuleExecuteContext) {
        this.parentCollaRuleExecuteContext = parentCollaRuleExecuteContext;
    }

    public DynamicObject getPayRollActGrpEntry() {
        return payRollActGrpEntry;
    }

    public void setPayRollActGrpEntry(DynamicObject payRollActGrpEntry) {
        this.payRollActGrpEntry = payRollActGrpEntry;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneAppNumber() {
        return sceneAppNumber;
    }

    public void setSceneAppNumber(String sceneAppNumber) {
        this.sceneAppNumber = sceneAppNumber;
    }

    public Long getPayRollActId() {
        return payRollActId;
    }

    public void setPayRollActId(Long payRollActId) {
        this.payRollActId = payRollActId;
    }

    public String getPayRollActName() {
        return payRollActName;
    }

    public void setPayRollActName(String payRollActName) {
        this.payRollActName = payRollActName;
    }

    public List<Long> getPolicyIds() {
        // Unlike the three lazily created collections, policyIds and ruleEngineResult can be null
        // until set.
        return policyIds;
    }

    public void setPolicyIds(List<Long> policyIds) {
        this.policyIds = policyIds;
    }

    public Map<String, List<Map<String, Object>>> getRuleEngineResult() {
        return ruleEngineResult;
    }

    public void setRuleEngineResult(Map<String, List<Map<String, Object>>> ruleEngineResult) {
        this.ruleEngineResult = ruleEngineResult;
    }
}
