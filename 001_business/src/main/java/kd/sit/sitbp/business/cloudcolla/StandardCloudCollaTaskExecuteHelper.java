/*
 * Runs one cross-business collaboration rule group. It asks a rule engine service for policy
 * results, then builds target business objects for each action, either by mapping external API
 * data field by field, by applying rule-engine field rules, or by taking data from verify-bill
 * data. Each trigger's plugins then validate and save that data inside a new transaction. Error
 * and warning text is collected in lists shared with the execution context. The normal,
 * precondition-failure and exception paths of executeCloudCollaTask each publish a write-back
 * message to a task-center queue, with a status derived from those lists and the recorded error
 * code.
 */
package kd.sit.sitbp.business.cloudcolla;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sit.sitbp.business.servicehelper.SITBaseDataHelper;
import kd.sit.sitbp.common.enums.CollaRuleErrorCodeEnum;
import kd.sit.sitbp.common.util.SITDateTimeUtils;
import kd.sit.sitbp.common.util.SITMServiceUtils;
import kd.sit.sitbp.common.util.SITStringUtils;
import kd.sit.sitbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.sit.sitbp.common.vo.CollaActContext;
import kd.sit.sitbp.common.vo.CollaRuleExecuteContext;
import kd.sit.sitbp.common.vo.CollaTriggerEntity;

import org.apache.commons.collections4.MapUtils;

/**
 * 标准版跨业务协作执行任务辅助类
 */
public class StandardCloudCollaTaskExecuteHelper {
    /**
     * - Class instance variables.
     */
    private static final Log log = LogFactory.getLog(StandardCloudCollaTaskExecuteHelper.class);

    /**
     * - Instance variables.
     */
    private CollaRuleExecuteContext executeInfo;
    /**
     * 该字段为封装执行结果的参数，不可出现新指针
     */
    private List<String> errorMsgs;

    /**
     * Same list instance as the context's warning list. Plugins can append to it, and
     * batchAddWarnPrefix rewrites those entries in place. assembleMsgData places them before the
     * errors in the published message.
     */
    private List<String> warnMsgs;

    /**
     * Keeps the context's own message lists rather than copies, so anything added here is visible
     * through the context and vice versa. executeInfo must be non-null because its getters are
     * called right away.
     */
    public StandardCloudCollaTaskExecuteHelper(CollaRuleExecuteContext executeInfo) {
        this.executeInfo = executeInfo;
        this.errorMsgs = executeInfo.getErrorMsgs();
        this.warnMsgs = executeInfo.getWarnMsgs();
    }

    /**
     * Returns a map with "success" and, when there are messages, "msg" (messages joined by line
     * separators). Order of work: call the rule engine once, check preconditions and assemble data
     * for each action in list order, then save everything in one transaction. Any exception is
     * turned into an error message and the task center is notified. The caller gets success=false
     * whenever errorMsgs is non-empty at the end.
     */
    public Map<String, Object> executeCloudCollaTask() {
        Map<String, Object> result = new HashMap<>(4);
        // Without an action group id there is nothing to run, but the task center is still told
        // about the failure through the published message.
        if (null == executeInfo || null == executeInfo.getPayRollActGrpId()) {
            errorMsgs.add(ResManager.loadKDString("协作规则不存在, 无法执行跨业务协作", "StandardCloudCollaTaskExecuteHelper_1", "sit-sitbp-business"));
            // 发布，标准版跨业务协作任务中心
            publishSyncMsg();
        } else {
            // 记录当前子流程任务，抛出异常
            CollaActContext payRollAct = null;
            try {
                log.info("[colla]: executeCloudCollaTask begin,payRollActGrpId = {}",
                        executeInfo.getPayRollActGrpId());

                // Values shared by every action; passed unchanged to each plugin's
                // afterAssembleData.
                Map<String, Object> commonDatas = new HashMap<>();

                // 拆分动作
                List<CollaActContext> collaActContexts = executeInfo.getCollaActContext();
                // 组装共性数据
                commonDatas.put("orgId", executeInfo.getOrgId());
                // Organisation, direction, flow type and effective time come from the context and
                // are the same for all actions in the group.
                commonDatas.put("orgNumber", executeInfo.getOrgNumber());
                commonDatas.put("isInbound", executeInfo.getInBound());
                commonDatas.put("flowType", executeInfo.getFlowType());
                commonDatas.put("effectTime", executeInfo.getEffectTime());
                // 该实例会传入，各动作插件实现类
                commonDatas.put("executeInfo", executeInfo);

                // 获取规则参数
                Map<String, List<Map<String, Object>>> ruleEngineResult = callRuleEngine(executeInfo);

                // Actions run strictly in list order. payRollAct is kept outside the try so the
                // catch block can prefix an error with the action that was running.
                for (int i = 0; i < collaActContexts.size(); i++) {
                    log.info("[colla]: run {} action,payRollActGrpId = {}", i, executeInfo.getPayRollActGrpId());
                    payRollAct = collaActContexts.get(i);
                    // 强制校验前提条件
                    String key = payRollAct.getPolicyId() + "_" + payRollAct.getRuleId();
                    // The key matches those built in convertRuleResponseMap. For example, policy
                    // 10 with rule design 7 gives "10_7".
                    Long ruleId = payRollAct.getRuleId();
                    // With validation on, the precondition fails when there is no engine result at
                    // all (for instance when ruleDataSource is not 0 and callRuleEngine returned
                    // null). It also fails when the action has a non-zero rule id whose
                    // "policy_rule" key is absent. An action with a null or zero rule id passes as
                    // long as some engine result exists.
                    if (executeInfo.isValidPreCondition() && (ruleEngineResult == null
                            || ((!ruleEngineResult.containsKey(key) && (ruleId != null && ruleId != 0L))))) {
                        String msg = ResManager.loadKDString("执行前提条件不满足", "StandardCloudCollaTaskExecuteHelper_0",
                                "sit-sitbp-business");
                        errorMsgs.add(addMsgPrefix(payRollAct.getPayRollActName(), msg));
                        // 记录错误码,任务回写会通过错误码判断状态
                        executeInfo.setErrorCode(CollaRuleErrorCodeEnum.CONDITION_ERROR);
                        publishSyncMsg();
                        // This path returns success=TRUE together with the message text, and stops
                        // before the remaining actions are assembled and before any save.
                        result.put("success", Boolean.TRUE);
                        result.put("msg", errorMsgs.stream().collect(Collectors.joining(System.lineSeparator())));
                        return result;
                    }

                    // Stored on the action so executeFieldRule and the plugin calls (through
                    // formatRuleEngineMap) can read it later.
                    payRollAct.setRuleEngineResult(ruleEngineResult);
                    // 组装数据
                    assembleDyobjs(payRollAct, commonDatas);

                }
                // 事务保存数据，校验插件加在此事务范围内
                beginTransactionSave(executeInfo.getCollaRuleExeResultDatas());
            } catch (Exception e) {
                // Catches failures from the rule engine call, field-map validation, assembly and
                // the save step alike. Each one is recorded as a single error.
                log.info("[colla] executeCloudCollaTask error", e);
                if (payRollAct != null) {
                    errorMsgs.add(addMsgPrefix(payRollAct.getPayRollActName(), e.getMessage()));
                } else {
                    errorMsgs.add(e.getMessage());
                }
                // 记录错误码,任务回写会通过错误码判断状态
                executeInfo.setErrorCode(CollaRuleErrorCodeEnum.DEFAULT_ERROR);
                // 发布，标准版跨业务协作任务中心
                publishSyncMsg();
            }
        }
        // success starts TRUE and is overwritten with FALSE only when at least one error message
        // exists, including errors added by plugins or by the save step.
        result.put("success", Boolean.TRUE);
        if (!errorMsgs.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("msg", errorMsgs.stream().collect(Collectors.joining(System.lineSeparator())));
        }
        return result;
    }

    /**
     * Prefixes, in place, only the warnings added since lastSize. For example, with two warnings
     * before the plugins run and one added by them, only index 2 becomes "[action]warning". When
     * nothing was added, the method returns without changes.
     */
    private void batchAddWarnPrefix(String payRollActName, int lastSize) {
        int size = warnMsgs.size();
        if (lastSize >= size) {
            return;
        }
        for (int i = lastSize; i < size; i++) {
            String newValue = ResManager.loadKDString("[{0}]{1}", "StandardCloudCollaTaskExecuteHelper_2",
                    "swc-hsbp-business", payRollActName, warnMsgs.get(i));
            warnMsgs.set(i, newValue);
        }
    }

    /**
     * 组装子流程行动需要的数据
     */
    private void assembleDyobjs(CollaActContext payRollAct, Map<String, Object> commonDatas) {
        CollaRuleExecuteContext collaRuleContext = payRollAct.getParentCollaRuleExecuteContext();
        // Raw API data keyed by API number; executeFieldMap picks one list from it by the API
        // number configured on the field-map scheme.
        Map<String, List<Map<String, Object>>> originalApiDatas = collaRuleContext.getOriginalApiDatas();
        List<CollaTriggerEntity> triggers = payRollAct.getTriggers();

        List<DynamicObject> datas;

        CollaRuleExecuteContext parentCollaRuleExecuteContext = payRollAct.getParentCollaRuleExecuteContext();
        // Field-map schemes are looked up with the key "actionId|objectName". A missing entry
        // yields null, which validateFieldMap rejects with an exception.
        Map<String, DynamicObject> payRollActFieldMapRel = parentCollaRuleExecuteContext.getPayRollActFieldMapRel();
        for (CollaTriggerEntity trigger : triggers) {
            String objectName = trigger.getObjectName();
            // Field-map flag "1" means the object is filled from API data. Any other value means
            // it is built from field rules or verify-bill data.
            if ("1".equals(trigger.getFieldMap())) {
                List<DynamicObject> fieldMapResult = executeFieldMap(originalApiDatas, objectName,
                        payRollActFieldMapRel.get(payRollAct.getPayRollActId() + "|" + objectName));
                log.info("[colla]:assembleDyobjs get field map data success, objectName = {}", objectName);
                payRollAct.getFieldMapResultData().put(objectName, fieldMapResult);
            } else {
                log.info("[colla]:assembleDyobjs get field rule data success, objectName = {}", objectName);
                datas = new ArrayList<>(10);
                // Data source 1 takes ready-made objects from the verify-bill data. Any other
                // value builds one object from rule-engine field rules.
                if (executeInfo.getRuleDataSource() == 1) {
                    datas = executeFromVerifyBill(objectName);
                } else {
                    datas = executeFieldRule(trigger, payRollAct.getRuleEngineResult());
                }
                payRollAct.getFieldRuleResultData().put(objectName, datas);
            }
        }
        // Captured after assembly, so only warnings added by this action's plugins receive this
        // action's prefix.
        int lastSize = warnMsgs.size();
        // 组装数据后，执行插件
        for (CollaTriggerEntity trigger : triggers) {
            List<AbstractCloudCollaExecutePlugin> plugins = trigger.getPlugins();
            String objectName = trigger.getObjectName();
            for (AbstractCloudCollaExecutePlugin plugin : plugins) {
                // Each plugin sees every object's assembled data, not just its own trigger's. It
                // also gets the context's result-data map, which is later passed per object name
                // to execute and afterCommit. Returned messages become prefixed errors, but the
                // loop keeps going; the errors then stop the save in beginTransactionSave.
                List<String> executeMsg = plugin.afterAssembleData(payRollAct.getFieldMapResultData(),
                        payRollAct.getFieldRuleResultData(), executeInfo.getCollaRuleExeResultDatas(), commonDatas,
                        formatRuleEngineMap(payRollAct.getRuleEngineResult()), objectName);
                if (!CollectionUtils.isEmpty(executeMsg)) {
                    errorMsgs.addAll(batchAddMsgPrefix(payRollAct.getPayRollActName(), executeMsg));
                }
            }
        }
        batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
    }

    /**
     * Returns the verify-bill list stored under the object name, or an empty list when the map or
     * the key is missing. The stored value must be a List of DynamicObject for the unchecked cast
     * to hold.
     */
    private List<DynamicObject> executeFromVerifyBill(String objectName) {
        Map<String, Object> verifyBillData = executeInfo.getVerifyBillData();
        if (CollectionUtils.isEmpty(verifyBillData)) {
            log.info("[colla] verifyBillData is null, objectName = {} ,payRollActGrpId ={}", objectName,
                    executeInfo.getPayRollActGrpId());
        }
        return (List<DynamicObject>) MapUtils.getObject(verifyBillData, objectName, Collections.emptyList());
    }

    /**
     * Formats messages as "[action]message". For example, action "Hire" and message "failed" give
     * "[Hire]failed".
     */
    private String addMsgPrefix(String actionName, String msg) {
        return ResManager.loadKDString("[{0}]{1}", "StandardCloudCollaTaskExecuteHelper_2",
                "sit-sitbp-business", actionName, msg);
    }

    /**
     * Always returns a new list, empty for null or empty input, so callers can addAll without
     * checks.
     */
    private List<String> batchAddMsgPrefix(String actionName, List<String> msgs) {
        List<String> result = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(msgs)) {
            return result;
        }
        for (String msg : msgs) {
            result.add(ResManager.loadKDString("[{0}]{1}", "StandardCloudCollaTaskExecuteHelper_2",
                    "sit-sitbp-business", actionName, msg));
        }
        return result;
    }

    /**
     * Fills fieldMap with target field name -> API data key. The common header fields map to
     * themselves, so they are copied whenever the API data carries keys of the same name.
     */
    private void assembleFieldMap(Map<String, String> fieldMap, DynamicObject entryentity, boolean isCustomAPI) {
        DynamicObjectCollection subEntryentities = entryentity.getDynamicObjectCollection("fieldmapdetail");
        // 单据主信息通用字段
        fieldMap.put("bsed", "bsed");
        fieldMap.put("bsled", "bsled");
        fieldMap.put("boid", "boid");
        fieldMap.put("iscurrentversion", "iscurrentversion");
        fieldMap.put("datastatus", "datastatus");
        fieldMap.put("ismodify", "ismodify");
        fieldMap.put("sourcevid", "sourcevid");
        fieldMap.put("firstbsed", "firstbsed");
        fieldMap.put("changebsed", "changebsed");
        // 薪酬福利单据主信息通用字段
        fieldMap.put("bred", "bred");
        fieldMap.put("brled", "brled");
        fieldMap.put("brfd", "brfd");

        // Detail rows are applied after the defaults, so a row targeting e.g. "bsed" replaces the
        // default mapping. For a non-custom API the source key is qualified as "object.field"; for
        // a custom API (type "2") it is the bare API field.
        for (DynamicObject subEntryentity : subEntryentities) {
            String key = subEntryentity.getString("targetobjectfield");
            String value = subEntryentity.getString("subscibeapifield");
            if (!isCustomAPI) {
                value = subEntryentity.getString("subscibeobject") + "." + subEntryentity.getString("subscibeapifield");
            }
            fieldMap.put(key, value);
        }
    }

    /**
     * 根据字段映射方案执行字段映射
     */
    private List<DynamicObject> executeFieldMap(Map<String, List<Map<String, Object>>> apiDatas, String entityObjectId,
                                                DynamicObject fieldMapDyobj) {
        // Produces one new object of entityObjectId per API record. It returns an empty list when
        // there is no API data, no matching scheme entry, no API number, or no records for that
        // API.
        List<DynamicObject> result = new ArrayList<>(10);

        if (null == apiDatas || apiDatas.isEmpty()) {
            log.info("[colla]: the api data of [{}] is null.map data fail.", entityObjectId);
            return result;
        }

        // 验证字段映射方案
        if (!validateFieldMap(entityObjectId, fieldMapDyobj)) {
            return result;
        }

        Map<String, String> fieldMap = new HashMap<>(16);
        // 找到相应实体的字段映射方案
        DynamicObjectCollection entryentities = fieldMapDyobj.getDynamicObjectCollection("entryentity");
        String apiNumber = null;
        // Only the first entry whose entity object id matches is used; later matching entries are
        // ignored.
        for (DynamicObject entryentity : entryentities) {
            if (SITStringUtils.equals(entryentity.getString("entityobject.id"), entityObjectId)) {
                // 组装字段映射信息
                assembleFieldMap(fieldMap, entryentity, "2".equals(entryentity.getString("apideploy.type")));

                // 取得实体对应API编号
                apiNumber = entryentity.getString("apideploy.number");
                break;
            }
        }
        // No matching entry leaves apiNumber null, so nothing is mapped.
        if (SITStringUtils.isEmpty(apiNumber)) {
            return result;
        }
        // SDK返回数据结构为List<Map>
        List<Map<String, Object>> singleApiDatas = apiDatas.get(apiNumber);
        if (CollectionUtils.isEmpty(singleApiDatas)) {
            return result;
        }
        // List<Map> -> List<DynamicObject>
        for (Map<String, Object> apiData : singleApiDatas) {
            // 数据转换
            DynamicObject targetObject = BusinessDataServiceHelper.newDynamicObject(entityObjectId);
            // 组合控件默认值为表单配置的值，主要涉及到例如单据状态
            DynamicObjectType dyobjType = targetObject.getDynamicObjectType();
            // Defaults are set first so that mapped API values overwrite them where present.
            setComboDefValue(targetObject, dyobjType);

            log.info("[colla]: start map data. entityObjectId = {}", entityObjectId);
            DataEntityPropertyCollection properties = targetObject.getDataEntityType().getProperties();

            // A target field is set only when the API value is non-null and the target entity
            // actually has that property. Mappings to unknown fields are silently skipped.
            for (Map.Entry<String, String> fieldMapEntry : fieldMap.entrySet()) {
                // 表单字段
                String fieldKey = fieldMapEntry.getKey();
                // API字段
                Object fieldVal = apiData.get(fieldMapEntry.getValue());
                // API字段值为空不处理
                if (null != fieldVal && properties.containsKey(fieldKey)) {
                    DynamicProperty dynamicProp = dyobjType.getProperty(fieldKey);
                    // Base-data fields get a new, unsaved object of the referenced entity with
                    // only its id set, referring to the record by id without loading it.
                    if (dynamicProp instanceof BasedataProp) {
                        String basedataEntityId = ((BasedataProp) dynamicProp).getBaseEntityId();
                        DynamicObject emptyDyobj = BusinessDataServiceHelper.newDynamicObject(basedataEntityId);
                        emptyDyobj.set("id", fieldVal);
                        targetObject.set(fieldKey, emptyDyobj);
                    } else {
                        targetObject.set(fieldKey, fieldVal);
                    }

                }
            }
            result.add(targetObject);
        }
        return result;
    }

    /**
     * Combo fields receive their configured default value, and create/modify date fields all
     * receive the same current time. The type must be a MainEntityType for the cast to succeed.
     */
    private void setComboDefValue(DynamicObject dyobj, DynamicObjectType dyobjType) {
        Map<String, IDataEntityProperty> fields = ((MainEntityType) dyobjType).getAllFields();
        Date date = new Date();
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {
            IDataEntityProperty entityProp = fieldEntry.getValue();
            if (entityProp instanceof ComboProp) {
                Object defVal = ((ComboProp) entityProp).getDefValue();
                dyobj.set(fieldEntry.getKey(), defVal);
            } else if (entityProp instanceof CreateDateProp || entityProp instanceof ModifyDateProp) {
                dyobj.set(fieldEntry.getKey(), date);
            }
        }
    }

    /**
     * 验证集成平台字段映射方案有效性
     */
    private boolean validateFieldMap(String entityNumber, DynamicObject fieldMapDyobj) {
        // A throwaway object is created only to read the entity's display name, falling back to
        // its alias for the error text.
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject(entityNumber);
        IDataEntityType dataEntityType = entity.getDataEntityType();
        LocaleString displayName = dataEntityType.getDisplayName();
        String name = (displayName == null ? dataEntityType.getAlias() : displayName.getLocaleValue());
        // The three checks throw KDBizException in order: scheme missing, status not "C" (reported
        // as not audited), and enable not "1" (reported as disabled).
        if (null == fieldMapDyobj) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 ''{0}''，字段映射方案已被删除",
                    "HSASCloudCollaRuleConstructHelper_1", "swc-hsas-business", name)));
        }
        if (!SITStringUtils.equals(fieldMapDyobj.getString("status"), "C")) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 ''{0}''，字段映射方案（{1}）数据状态不是已审核",
                    "HSASCloudCollaRuleConstructHelper_2", "swc-hsas-business", name, fieldMapDyobj.getString("name"))));
        }
        if (!SITStringUtils.equals(fieldMapDyobj.getString("enable"), "1")) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 ''{0}''，字段映射方案（{1}）已被禁用",
                    "HSASCloudCollaRuleConstructHelper_3", "swc-hsas-business", name, fieldMapDyobj.getString("name"))));
        }
        return true;
    }

    /**
     * 调用人力规则引擎设计
     *
     * @param executeInfo 执行信息
     * @return 规则相应结果集
     */
    @Deprecated
    public Map<String, List<Map<String, Object>>> callRuleEngine(CollaRuleExecuteContext executeInfo) throws Exception {

        // Only rule data source 0 queries the engine; any other source gets null, which the
        // precondition check treats as "no result".
        if (executeInfo.getRuleDataSource() != 0) {
            return null;
        }
        // When there are no actions, the original call returns an empty map, and
        // convertRuleResponseMap then throws because no responseCode is present.
        Map<String, Object> resultMap = callRuleEngineOriginal(executeInfo);
        return convertRuleResponseMap(resultMap);
    }

    /**
     * 调用人力规则引擎设计
     *
     * @param executeInfo 执行信息
     * @return 规则相应结果集
     */
    public Map<String, Object> callRuleEngineOriginal(CollaRuleExecuteContext executeInfo) {
        // The request uses the first action's scene app and scene number for the whole group, with
        // bizApp falling back to "hsas" when the app number is empty. Organisation number, input
        // parameters and all policy ids come from the whole context.
        List<CollaActContext> collaActContext = executeInfo.getCollaActContext();
        if (CollectionUtils.isEmpty(collaActContext)) {
            return Collections.emptyMap();
        }
        CollaActContext actContext = collaActContext.get(0);
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("tenantId", "");
        requestMap.put("cloudId", "/U+QDTL900//");
        requestMap.put("bizApp", SITStringUtils.isNotEmpty(actContext.getSceneAppNumber()) ? actContext.getSceneAppNumber() : "hsas");
        requestMap.put("sceneNumber", actContext.getSceneNumber());
        requestMap.put("buNumber", executeInfo.getOrgNumber());
        requestMap.put("inputParams", getRuleEngineInputParams(executeInfo));
        requestMap.put("executePolicyIds", getPolicyIds(executeInfo));

        // Remote call through SITMServiceUtils to service "brm", interface "IBRMRuleService",
        // method "callRuleEngineForOriginal". The raw response is cast to a Map.
        return (Map<String, Object>) SITMServiceUtils.invokeHRMPService("brm", "IBRMRuleService",
                "callRuleEngineForOriginal", new Object[]{requestMap});
    }

    /**
     * Each action contributes its policyIds list followed by its own policyId, with no
     * de-duplication. For example, policyIds [3,4] and policyId 5 give [3,4,5].
     */
    private List<Long> getPolicyIds(CollaRuleExecuteContext executeInfo) {
        List<Long> result = new ArrayList<>(10);
        List<CollaActContext> collaActContext = executeInfo.getCollaActContext();
        if (CollectionUtils.isEmpty(collaActContext)) {
            return result;
        }
        collaActContext.stream().forEach(item -> {
            result.addAll(item.getPolicyIds());
            result.add(item.getPolicyId());
        });
        return result;
    }

    /**
     * Reduces each converted-data list to one representative value. Map values are spread into the
     * result with dots turned into underscores, e.g. "person.name" becomes "person_name". A
     * DynamicObject is stored under its entity name; anything else (including null) is stored
     * under its original key.
     */
    private Map<String, Object> getRuleEngineInputParams(CollaRuleExecuteContext collaRuleContext) {
        Map<String, Object> result = new HashMap<>(16);
        Map<String, List<Object>> convertedApiDatas = collaRuleContext.getConvertedApiDatas();
        if (CollectionUtils.isEmpty(convertedApiDatas)) {
            return result;
        }

        convertedApiDatas.forEach((key, dataList) -> {
            Object tempResult = pickRuleEngineDataFromList(dataList);
            if (tempResult instanceof Map) {
                ((Map<String, Object>) tempResult).forEach((resultKey, resultValue) ->
                        result.put(resultKey.replaceAll("\\.", "_"), resultValue));
                return;
            }
            if (tempResult instanceof DynamicObject) {
                result.put(((DynamicObject) tempResult).getDataEntityType().getName(), tempResult);
                return;
            }
            result.put(key, tempResult);
        });
        // Message-entity values are added only for keys not already filled from the converted
        // data.
        Map<String, Object> msgEntity = collaRuleContext.getMsgEntity();
        if (!CollectionUtils.isEmpty(msgEntity)) {
            msgEntity.forEach((key, value) -> result.putIfAbsent(key, value));
        }
        return result;
    }

    /**
     * Returns null for an empty list and the first element when it is a Map. For DynamicObject
     * lists whose type has "iscurrentversion", it returns the first element flagged current;
     * otherwise, or when none is flagged, it returns the first element. In that case every element
     * must be a DynamicObject.
     */
    private Object pickRuleEngineDataFromList(List<Object> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }
        Object firstData = dataList.get(0);
        if (firstData instanceof Map) {
            return firstData;
        } else if (firstData instanceof DynamicObject) {
            IDataEntityType dataEntityType = ((DynamicObject) firstData).getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            boolean isContainCurrentVersion = properties.containsKey("iscurrentversion");
            if (!isContainCurrentVersion) {
                return firstData;
            }
            for (Object data : dataList) {
                DynamicObject tempData = (DynamicObject) data;
                if (tempData.getBoolean("iscurrentversion")) {
                    return tempData;
                }
            }
        }
        return firstData;
    }

    /**
     * Builds two kinds of keys for the result. "policyId" maps to all match results of that
     * policy; "policyId_ruleDesignId" maps to the results of one rule design. For example, policy
     * 10 with designs 7 and 8 gives "10_7", "10_8" and "10" holding both lists. Default results
     * are used only when nothing matched and defaults exist, and then only under the plain policy
     * key.
     */
    private Map<String, List<Map<String, Object>>> convertRuleResponseMap(
            Map<String, Object> resultMap) throws Exception {
        // 该map的key为policyId,value为该id最终相应列表数据
        Map<String, List<Map<String, Object>>> ruleResponseMap = new HashMap<>(16);
        // String.valueOf turns a missing code into "null", which counts as failure below.
        String responseCode = String.valueOf(resultMap.get("responseCode"));

        /* 如果请求ruleEngine失败直接抛错 */
        if (!"200".equals(responseCode)) {
            // errorMsg is preferred; responseDesc is used only when errorMsg is absent.
            Object errorMsg = resultMap.get("errorMsg");
            if (errorMsg == null) {
                errorMsg = resultMap.get("responseDesc");
            }
            throw new Exception(String.valueOf(errorMsg));
        }

        /* 请求成功进行取出匹配结果集方法 */
        List<Map<String, Object>> policys = (List<Map<String, Object>>) resultMap.get("policyResults");
        if (CollectionUtils.isEmpty(policys)) {
            return ruleResponseMap;
        }
        for (Map<String, Object> policy : policys) {

            /* 获取每个方案下的ruleResults相应值 */
            String policyId = String.valueOf(policy.get("policyId"));
            List<Map<String, Object>> matchRules = (List<Map<String, Object>>) policy.get("ruleResults");
            List<Map<String, Object>> defaultResult = (List<Map<String, Object>>) policy.get("defaultResults");
            if (CollectionUtils.isEmpty(matchRules) && !CollectionUtils.isEmpty(defaultResult)) {
                ruleResponseMap.put(policyId, defaultResult);
            } else {
                List<Map<String, Object>> matchResultsAll = new ArrayList<>(10);
                for (Map<String, Object> matchRule : matchRules) {
                    String ruledesignid = String.valueOf(matchRule.get("ruleDesignId"));
                    List<Map<String, Object>> matchResults = (List<Map<String, Object>>) matchRule.get("matchResults");
                    String key = policyId + "_" + ruledesignid;
                    ruleResponseMap.put(key, matchResults);
                    matchResultsAll.addAll(matchResults);
                }
                ruleResponseMap.put(policyId, matchResultsAll);
            }
        }
        return ruleResponseMap;
    }

    /**
     * 开启事务保存数据
     */
    private void beginTransactionSave(Map<String, List<DynamicObject>> assembleSaveData) {
        // The finally block publishes the task-center message whether the save ran, was skipped
        // because errors already exist, or threw.
        try {
            // 保存前存在错误，直接退出
            if (!CollectionUtils.isEmpty(errorMsgs)) {
                return;
            }

            transactionSaveRequireNew(assembleSaveData);
        } finally {
            // 发布，标准版跨业务协作任务中心
            publishSyncMsg();
        }
    }

    /**
     * TX.requiresNew gives the save its own transaction. For each action and trigger in order,
     * plugins run execute on the data stored for that object name. The first non-empty message
     * list stops everything and forces a rollback. Exceptions are recorded as prefixed errors,
     * logged, and also roll back. On success the transaction commits and afterCommit runs.
     */
    private void transactionSaveRequireNew(Map<String, List<DynamicObject>> assembleSaveData) {
        boolean isSaveSuccess = true;
        TXHandle saveTx = TX.requiresNew();
        CollaActContext tempPayRollAct = null;
        try {
            List<CollaActContext> collaActContext = executeInfo.getCollaActContext();
            for (CollaActContext payRollAct : collaActContext) {
                tempPayRollAct = payRollAct;
                int lastSize = warnMsgs.size();
                List<CollaTriggerEntity> triggers = payRollAct.getTriggers();
                // 组装数据后，执行插件
                for (CollaTriggerEntity trigger : triggers) {
                    List<AbstractCloudCollaExecutePlugin> plugins = trigger.getPlugins();
                    String objectName = trigger.getObjectName();
                    for (AbstractCloudCollaExecutePlugin plugin : plugins) {
                        final List<String> execute = plugin.execute(executeInfo.getCollaRuleExeResultDatas().get(objectName),
                                formatRuleEngineMap(payRollAct.getRuleEngineResult()));
                        if (!CollectionUtils.isEmpty(execute)) {
                            // 保存事务数据执行前，校验未通过直接退出
                            errorMsgs.addAll(batchAddMsgPrefix(payRollAct.getPayRollActName(), execute));
                            isSaveSuccess = false;
                            // Returning inside try still runs the finally block, so the
                            // transaction is marked for rollback and closed.
                            return;
                        }
                    }
                }
                batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
            }

            // Commit happens before afterCommit. afterCommit catches its own exceptions, so a
            // failing after-commit plugin never reaches the catch below and never causes a
            // rollback.
            saveTx.commit();
            afterCommit(collaActContext);

        } catch (Exception e) {
            String msg;
            isSaveSuccess = false;
            if (tempPayRollAct != null) {
                msg = addMsgPrefix(tempPayRollAct.getPayRollActName(), e.getMessage());
            } else {
                msg = e.getMessage();
            }
            errorMsgs.add(msg);
            log.error(msg, e);
        } finally {
            if (!isSaveSuccess) {
                // false支持存在子动作保存事务回滚,对上层事务无影响
                saveTx.markRollback();
            }
            saveTx.close();
        }
    }

    /**
     * Walks actions and triggers in the same order as the save, calling each plugin's afterCommit.
     * An exception is only logged: it is not added to errorMsgs, and it skips the remaining
     * plugins and the warning prefixing for that action.
     */
    private void afterCommit(List<CollaActContext> collaActContext) {
        CollaActContext tempPayRollAct = null;
        try {
            for (CollaActContext payRollAct : collaActContext) {
                tempPayRollAct = payRollAct;
                int lastSize = warnMsgs.size();
                List<CollaTriggerEntity> triggers = payRollAct.getTriggers();
                // 组装数据后，执行插件
                for (CollaTriggerEntity trigger : triggers) {
                    List<AbstractCloudCollaExecutePlugin> plugins = trigger.getPlugins();
                    String objectName = trigger.getObjectName();
                    for (AbstractCloudCollaExecutePlugin plugin : plugins) {
                        plugin.afterCommit(executeInfo.getCollaRuleExeResultDatas().get(objectName),
                                formatRuleEngineMap(payRollAct.getRuleEngineResult()));
                    }
                }
                batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
            }
        } catch (Exception ex) {
            //不需要对事务回滚,对上层事务无影响
            log.info("[colla] afterCommit error.", ex);
        }
    }

    /**
     * For verify-bill source the verify-bill data is returned as is and the argument is ignored.
     * Otherwise each entry's first result contributes "field" -> "value". Since "10" and "10_7"
     * often share the same first result, their field keys collapse into one entry, e.g. {"grade":
     * "A"}, with later entries overwriting earlier ones of the same field.
     */
    private Map<String, Object> formatRuleEngineMap(Map<String, List<Map<String, Object>>> fieldRuleResultData) {
        if (executeInfo.getRuleDataSource() == 1) {
            return executeInfo.getVerifyBillData();
        }
        // 对规则设计队列传入的构造成 label : object格式，方便插件取值
        Map<String, Object> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(fieldRuleResultData)) {
            return result;
        }
        fieldRuleResultData.forEach((policyId, ruleResults) -> {
            if (CollectionUtils.isEmpty(ruleResults)) {
                return;
            }
            Map<String, Object> ruleResult = ruleResults.get(0);
            String key = (String) ruleResult.get("field");
            Object value = ruleResult.get("value");
            result.put(key, value);
        });
        return result;

    }

    /**
     * 发布MQ,标准版跨业务协作错误提示消息队列
     */
    private void publishSyncMsg() {
        // Builds the message from the current state of errorMsgs, warnMsgs and the error code. It
        // must therefore run after all messages for the current outcome have been added.
        log.info("跨业务协作 ---> 开始反写协作任务管理 <---");
        publishSyncMsg(assembleMsgData());
        log.info("跨业务协作 ---> 结束反写协作任务管理 <---");
    }

    /**
     * 发布MQ,标准版跨业务协作错误提示消息队列
     */
    private void publishSyncMsg(Map<String, Object> messageData) {
        // 使用没有绑定分布式事务的消息发布者
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("swc", "hpdi_opsync_queue");
        // The publisher is closed in finally even when publish throws; the exception still
        // propagates to the caller.
        try {
            publisher.publish(messageData);
        } finally {
            publisher.close();
        }
    }

    /**
     * 组装标准版跨业务协作报错message队列数据
     */
    private Map<String, Object> assembleMsgData() {
        // Status is "D" when there are no errors, "G" when there are errors and the code is
        // CONDITION_ERROR, and "E" for any other error. The failure text lists warnings first,
        // then errors, one per line. The message also carries the current time, current user and
        // execution manner.
        Map<String, Object> messageData = new HashMap<>(16);
        messageData.put("tag", "writebacktaskcenter");
        messageData.put("entity", executeInfo.getTaskCenterClass());
        Map<String, Object> collaData = new HashMap<>(16);
        collaData.put("id", executeInfo.getTaskCenterId());
        collaData.put("entryentity.id", executeInfo.getTaskCenterEntryId());
        CollaRuleErrorCodeEnum errorCode = executeInfo.getErrorCode();

        if (!errorMsgs.isEmpty()) {
            // 任务回写会通过错误码判断状态
            collaData.put("entryentity.taskexecutestatusent",
                    (CollaRuleErrorCodeEnum.CONDITION_ERROR == errorCode ? "G" : "E"));
        } else {
            // 执行成功
            collaData.put("entryentity.taskexecutestatusent", "D");
        }
        List<String> msg = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(warnMsgs)) {
            msg.addAll(warnMsgs);
        }
        if (!CollectionUtils.isEmpty(errorMsgs)) {
            msg.addAll(errorMsgs);
        }
        collaData.put("entryentity.executefailmsgent", String.join(System.lineSeparator(), msg));
        collaData.put("entryentity.taskexecutetime", new Date());
        collaData.put("entryentity.taskexecuser", RequestContext.get().getCurrUserId());
        collaData.put("entryentity.taskexecmanner", executeInfo.getTaskExecManner());

        messageData.put("data", collaData);
        return messageData;
    }

    /**
     * 处理字段规则
     *
     * @param trigger          实体对应JSON
     * @param ruleEngineResult 通过SDK请求规则引擎回来的数据
     * @return 字段规则处理过后的实体对象数据集
     */
    private List<DynamicObject> executeFieldRule(CollaTriggerEntity trigger,
                                                 Map<String, List<Map<String, Object>>> ruleEngineResult) {
        // Returns an empty list when the object name is empty. Otherwise it returns exactly one
        // new object, filled only for fields whose rule id has engine results. Fields without
        // results keep their new-object defaults.
        List<DynamicObject> result = new ArrayList<>(10);
        String objectName = trigger.getObjectName();
        if (SITStringUtils.isEmpty(objectName)) {
            return result;
        }

        DynamicObject dyobj = BusinessDataServiceHelper.newDynamicObject(objectName);
        result.add(dyobj);

        Map<String, Long> fieldRules = trigger.getFieldRules();
        if (CollectionUtils.isEmpty(fieldRules)) {
            return result;
        }
        // 该参数中key为字段名称,value为规则序号
        Set<Map.Entry<String, Long>> entrySet = fieldRules.entrySet();
        for (Map.Entry<String, Long> rule : entrySet) {

            // frpolicyId就是该字段对应的规则序号值
            String propertyName = rule.getKey();
            Long frpolicyId = rule.getValue();
            // Looked up by the plain policy id, so it uses the policy's combined results (or
            // defaults), and only the first entry's "value" is applied.
            List<Map<String, Object>> ruleResponseArray = ruleEngineResult.get(String.valueOf(frpolicyId));

            if (ruleResponseArray == null || ruleResponseArray.size() == 0) {
                // 未匹配上规则结果的字段不处理
                continue;
            }
            // Base-data and date fields are converted; any other type is set with the raw value. A
            // null converted value leaves the field unset, and a base-data conversion error is
            // recorded in errorMsgs.
            Object type = dyobj.getDataEntityType().getProperties().get(propertyName);
            Object value = ruleResponseArray.get(0).get("value");
            Object convertValue = value;

            if (type instanceof BasedataProp) {
                /*
                 * key类型为基础资料类型,根据Object转为DynamicObject
                 */
                convertValue = parseDynamicObjectValue(dyobj, propertyName, (BasedataProp) type, value);
            } else if (type instanceof DateProp) {
                /*
                 * key类型为日期类型,根据Object转为Date类型
                 */
                convertValue = parseDateValue(propertyName, value);
            }
            if (convertValue == null) {
                continue;
            }
            dyobj.set(propertyName, convertValue);
        }
        return result;
    }

    /**
     * Null or the literal string "null" yields null with only a log entry. A parse failure adds
     * the exception text to errorMsgs and yields null, so the field stays unset and the save is
     * skipped later.
     */
    private Date parseDateValue(String propertyName, Object value) {
        Date parseDate = null;
        try {
            // 处理日期类型格式
            if (value != null && !"null".equals(value)) {
                parseDate = SITDateTimeUtils.parseDate(String.valueOf(value));
            } else {
                log.info("value is null " + "propertyName: {}", propertyName);
            }
        } catch (ParseException e) {
            log.error("propertyName: {}, value:{}", propertyName, value);
            log.error(e);
            errorMsgs.add(e.getMessage());
        }
        return parseDate;
    }

    /**
     * Null or "null" clears the field and returns null. A comma means several values were
     * configured, which is reported as a rule configuration error. Otherwise the record is loaded
     * by the value as id; a missing record is reported as not existing. Each error returns null,
     * and the errors later block the save.
     */
    private DynamicObject parseDynamicObjectValue(DynamicObject dyobj, String propertyName, BasedataProp type,
                                                  Object value) {
        // key类型为基础资料类型,根据Object转为DynamicObject
        String baseEntityId = type.getBaseEntityId();
        String stringValue = String.valueOf(value);
        if (value == null || "null".equals(stringValue)) {
            dyobj.set(propertyName, null);
            return null;
        }
        // 基础资料字段规则配置多值直接提示
        if (SITStringUtils.isNotEmpty(stringValue) && stringValue.contains(",")) {
            errorMsgs.add(ResManager.loadKDString("实体 ''{0}''，{1}字段规则配置错误",
                    "StandardCloudCollaTaskExecuteHelper_3", "sit-sitbp-business",
                    dyobj.getDataEntityType().getDisplayName().getLocaleValue(), type.getDisplayName()));
            return null;
        }
        DynamicObject dy = BusinessDataServiceHelper.loadSingle(stringValue, baseEntityId,
                SITBaseDataHelper.getSelectProperties(baseEntityId));
        if (dy == null) {
            errorMsgs.add(ResManager.loadKDString("实体 ''{0}''，协作规则配置的{1}不存在",
                    "StandardCloudCollaTaskExecuteHelper_4", "sit-sitbp-business",
                    dyobj.getDataEntityType().getDisplayName().getLocaleValue(), type.getDisplayName()));
            return null;
        }

        return dy;
    }
}
