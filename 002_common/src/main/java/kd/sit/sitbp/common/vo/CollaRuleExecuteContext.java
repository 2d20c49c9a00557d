/*
 * Mutable, serializable context that carries the state of one linkage-rule run from step to step.
 * It holds task center identifiers and organization data, API data keyed by string before and
 * after conversion, rule results, the trigger outcome, and the warning and error message lists.
 * The warning, error, activity, rule-result and execution-result getters create an empty container
 * on first call, so callers can add to them without a null check. Every other reference field
 * stays null until its setter runs. isValidPreCondition reads ruleDataSource, so its answer
 * depends on that field having been set first.
 */
package kd.sit.sitbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.enums.CollaRuleErrorCodeEnum;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * description: 云端联动规则执行上下文
 *
 */

public class CollaRuleExecuteContext implements Serializable {

    /**
     * Fixed serial id; changing it makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7995816715800233542L;
    // 联动方案
    private List<CollaActContext> collaActContext;
    /**
     * 智能规则上下文
     * value：执行结果
     */
    private Map<String, List<DynamicObject>> collaRuleExeResultDatas;

    /**
     * 数据转换之前接口数据
     */
    private Map<String, List<Map<String, Object>>> originalApiDatas;

    /**
     * 数据转换之后接口数据
     */
    private Map<String, List<Object>> convertedApiDatas;
    /**
     * 业务字段映射
     */
    private Map<String, DynamicObject> payRollActFieldMapRel;
    /**
     * 方案主键
     */
    private Long payRollActGrpId;
    /**
     * 任务中心数据的主键
     */
    private Long taskCenterEntryId;
    /**
     * 任务中心主键
     */
    private Long taskCenterId;
    /**
     * 任务中心实体名称
     */
    private String taskCenterClass;
    /**
     * 任务中心组织编码
     */
    private String orgNumber;
    /**
     * 组织ID
     */
    private Long orgId;

    /**
     * A Boolean wrapper, so null means it was never set. It is reached through getInBound and
     * setInBound rather than an isInBound accessor.
     */
    private Boolean isInBound;
    // 任务中心执行方式
    private String taskExecManner;
    // 任务中心流程单据标识
    private String flowType;

    // 所属期
    private Date effectTime;
    /**
     * 警告信息
     */
    private List<String> warnMsgs;

    /**
     * 错误信息
     */
    private List<String> errorMsgs;

    //表单数据
    private Map<String, Object> verifyBillData;

    //条件来源：表单取值数据源调整
    private int ruleDataSource;

    /**
     * Maps a Long id to a String number; it stays null until setApiIdNumberMap is called and is
     * never created lazily.
     */
    private Map<Long, String> apiIdNumberMap;

    /**
     * 自定义错误码
     */
    private CollaRuleErrorCodeEnum errorCode;

    /**
     * 任务中心计算结果
     */
    private Map<String, Object> exeResult;

    /**
     * 触发逻辑执行结果
     */
    private List<Map<String, Object>> preExeResult;

    /**
     * 触发逻辑条件：是否执行后续逻辑，返回消息提示
     */
    private Map<String, Object> msgEntity;

    /**
     * There is no setter, so steps record warnings by adding to the list returned here. The first
     * call creates the list with capacity 10, and later calls return that same list.
     */
    public List<String> getWarnMsgs() {
        if (warnMsgs == null) {
            warnMsgs = new ArrayList<>(10);
        }
        return warnMsgs;
    }

    /**
     * As with warnings, errors are collected only by adding to this lazily created list, since no
     * setter exists.
     */
    public List<String> getErrorMsgs() {
        if (errorMsgs == null) {
            errorMsgs = new ArrayList<>(10);
        }
        return errorMsgs;
    }

    public Long getPayRollActGrpId() {
        return payRollActGrpId;
    }

    public void setPayRollActGrpId(Long payRollActGrpId) {
        this.payRollActGrpId = payRollActGrpId;
    }

    /**
     * The setter can replace the list or null it out; after a null, the next call here creates a
     * fresh empty list, so earlier entries are gone.
     */
    public List<CollaActContext> getCollaActContext() {
        if (collaActContext == null) {
            collaActContext = new ArrayList<>();
        }
        return collaActContext;
    }

    public void setCollaActContext(List<CollaActContext> collaActContext) {
        this.collaActContext = collaActContext;
    }

    @Override
    public String toString() {
        // Reflection prints every field, including the API data maps and DynamicObject results, so
        // the output can grow very large on big payloads.
        return ToStringBuilder.reflectionToString(this);
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public Long getTaskCenterEntryId() {
        return taskCenterEntryId;
    }

    public void setTaskCenterEntryId(Long taskCenterEntryId) {
        this.taskCenterEntryId = taskCenterEntryId;
    }

    public Long getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(Long taskCenterId) {
        this.taskCenterId = taskCenterId;
    }

    public String getTaskExecManner() {
        return taskExecManner;
    }

    public void setTaskExecManner(String taskExecManner) {
        this.taskExecManner = taskExecManner;
    }

    public Boolean getInBound() {
        return isInBound;
    }

    public void setInBound(Boolean inBound) {
        isInBound = inBound;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /**
     * Unlike the message lists, this returns null until setOriginalApiDatas is called, so callers
     * must check before reading.
     */
    public Map<String, List<Map<String, Object>>> getOriginalApiDatas() {
        return originalApiDatas;
    }

    public void setOriginalApiDatas(Map<String, List<Map<String, Object>>> originalApiDatas) {
        this.originalApiDatas = originalApiDatas;
    }

    public Map<String, List<Object>> getConvertedApiDatas() {
        return convertedApiDatas;
    }

    public void setConvertedApiDatas(Map<String, List<Object>> convertedApiDatas) {
        this.convertedApiDatas = convertedApiDatas;
    }

    /**
     * There is no setter; rule results are stored by putting entries into the map returned here,
     * which is created with capacity 16 on first call.
     */
    public Map<String, List<DynamicObject>> getCollaRuleExeResultDatas() {
        if (collaRuleExeResultDatas == null) {
            collaRuleExeResultDatas = new HashMap<>(16);
        }
        return collaRuleExeResultDatas;
    }

    public Map<String, DynamicObject> getPayRollActFieldMapRel() {
        return payRollActFieldMapRel;
    }

    public void setPayRollActFieldMapRel(Map<String, DynamicObject> payRollActFieldMapRel) {
        this.payRollActFieldMapRel = payRollActFieldMapRel;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public Date getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Date effectTime) {
        this.effectTime = effectTime;
    }

    public Map<String, Object> getVerifyBillData() {
        return verifyBillData;
    }

    public void setVerifyBillData(Map<String, Object> verifyBillData) {
        this.verifyBillData = verifyBillData;
    }

    /**
     * Being a primitive int, this reads 0 when never set, which isValidPreCondition treats the
     * same as taking values from the task.
     */
    public int getRuleDataSource() {
        return ruleDataSource;
    }

    public void setRuleDataSource(int ruleDataSource) {
        this.ruleDataSource = ruleDataSource;
    }

    /**
     * Returns false only when ruleDataSource is 1. Values 0 and any other number, for example 5,
     * fall to true, so an unexpected source still runs the precondition check.
     */
    public boolean isValidPreCondition(){
        switch (ruleDataSource) {
            case 0:
                //按任务取值
                return true;
            case 1:
                //按表单取值
                return false;
            default:
                return true;
        }
    }

    public Map<Long, String> getApiIdNumberMap() {
        return apiIdNumberMap;
    }

    public void setApiIdNumberMap(Map<Long, String> apiIdNumberMap) {
        this.apiIdNumberMap = apiIdNumberMap;
    }

    public CollaRuleErrorCodeEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(CollaRuleErrorCodeEnum errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Lazily created with capacity 16; if setExeResult(null) is called, the next call here returns
     * a new empty map rather than null.
     */
    public Map<String, Object> getExeResult() {
        if (exeResult == null) {
            exeResult = new HashMap<>(16);
        }
        return exeResult;
    }

    public void setExeResult(Map<String, Object> exeResult) {
        this.exeResult = exeResult;
    }

    /**
     * Not created lazily; it returns null until setPreExeResult is called.
     */
    public List<Map<String, Object>> getPreExeResult() {
        return preExeResult;
    }

    public void setPreExeResult(List<Map<String, Object>> preExeResult) {
        this.preExeResult = preExeResult;
    }

    /**
     * Not created lazily; it returns null until setMsgEntity is called.
     */
    public Map<String, Object> getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(Map<String, Object> msgEntity) {
        this.msgEntity = msgEntity;
    }

    public String getTaskCenterClass() {
        return taskCenterClass;
    }

    public void setTaskCenterClass(String taskCenterClass) {
        this.taskCenterClass = taskCenterClass;
    }
}
