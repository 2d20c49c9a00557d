/*
 * Builds the execution context for a payroll collaboration rule from a parameter map. It loads the
 * rule record named by class and id and requires it to exist, be audited ("C") and be enabled
 * ("1"). It copies the request values into a CollaRuleExecuteContext, then adds one
 * CollaActContext per detail row, with scene, policy, field-rule policy ids and trigger entities.
 * Lookup maps are built once from the rule record: field rules keyed by act_trigger_fieldkey,
 * field-map records keyed by act|base-data id, and trigger records loaded in one batch;
 * assemblyTriggerData joins them per act. Any failure is logged, reported to the task center as an
 * error-status MQ message, and rethrown as KDBizException.
 */
package kd.sit.sitbp.business.cloudcolla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sit.sitbp.business.servicehelper.SITBaseDataHelper;
import kd.sit.sitbp.common.util.SITStringUtils;
import kd.sit.sitbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.sit.sitbp.common.vo.CollaActContext;
import kd.sit.sitbp.common.vo.CollaRuleExecuteContext;
import kd.sit.sitbp.common.vo.CollaTriggerEntity;

import org.apache.commons.collections4.MapUtils;

class CommonBizAppCloudCollaRuleConstructHelper {

    private static Log log = LogFactory.getLog(CommonBizAppCloudCollaRuleConstructHelper.class);

    /**
     * The constructor is public, so callers can create instances besides the shared one; the class
     * keeps no per-instance state, so any instance behaves the same.
     */
    public CommonBizAppCloudCollaRuleConstructHelper(){

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class Holder{
        private static final CommonBizAppCloudCollaRuleConstructHelper INSTANCE = new CommonBizAppCloudCollaRuleConstructHelper();
    }

    public static final CommonBizAppCloudCollaRuleConstructHelper getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 封装跨业务流程编排结果
     *
     */
    public CollaRuleExecuteContext constructCollaRuleExecuteContext(Map<String,Object> paramMap) {
        // These task center values are read before the try block so the catch block can use them
        // to report a failure back to the task center.
        Long taskCenterId = (Long)paramMap.get("taskCenterId");
        Long centerEntId = (Long)paramMap.get("centerEntId");
        String taskExecManner = (String)paramMap.get("taskExecManner");
        String taskCenterClass = MapUtils.getString(paramMap, "taskCenterClass");
        // When executeAppSet is absent it defaults to an empty set, and getTriggerPlugins then
        // drops every plugin row.
        Set<String> executeAppSet = (Set)MapUtils.getObject(paramMap, "executeAppSet", Collections.emptySet());
        log.info("[colla]:HSASCloudCollaExecuteHelper.constructHSASCloudCollaExecuteInfo begin. taskCenterId={} centerEntId={}", taskCenterId, centerEntId);
        try {
            Long payRollActGrpId = MapUtils.getLong(paramMap, "payRollActGrpId");
            String payRollActGrpClass = MapUtils.getString(paramMap, "payRollActGrpClass");
            Map<String, List<Map<String,Object>>> apiDataCombos = (Map<String, List<Map<String,Object>>>)paramMap.get("apiResult");
            Map<String, List<Object>> convertedApiDatas = (Map<String, List<Object>>)paramMap.get("convertedApiResult");
            String orgNumber = (String)paramMap.get("orgNumber");
            // orgId goes through String.valueOf and Long.valueOf, so a Long, Integer or numeric
            // string all work; an absent key becomes "null", and the NumberFormatException is
            // caught below and reported like any other failure.
            Long orgId = Long.valueOf(String.valueOf(paramMap.get("orgId")));
            Boolean isInbound = (Boolean)paramMap.get("isInbound");
            String flowType = (String)paramMap.get("flowType");
            Date effectTime = (Date)paramMap.get("effectTime");
            Map<Long, String> apiIdNumberMap = (Map<Long, String>)paramMap.get("apiIdNumberMap");
            //释义：薪资核算方案
            DynamicObject payRollActGrpDyObj = getPayRollActGrpDyobj(payRollActGrpClass,payRollActGrpId);
            // The checks run in a fixed order: missing record, then not audited, then not enabled.
            // getPayRollActGrpDyobj also returns null when the class name is empty or the id is
            // null or 0, so those inputs fail here as "rule does not exist".
            if (payRollActGrpDyObj == null) {
                throw new KDBizException(ResManager.loadKDString("协作规则不存在，请检查薪资核算的协作规则数据。", "CommonBizAppCloudCollaRuleConstructHelper_6", "sit-sitbp-business", new Object[0]));
            }else if (!"C".equals(payRollActGrpDyObj.getString("status"))){
                throw new KDBizException(ResManager.loadKDString("协作规则不是已审核，请检查薪资核算的协作规则数据。", "CommonBizAppCloudCollaRuleConstructHelper_7", "sit-sitbp-business", new Object[0]));
            }else if (!"1".equals(payRollActGrpDyObj.getString("enable"))) {
                throw new KDBizException(ResManager.loadKDString("协作规则不可用，请检查薪资核算的协作规则数据。", "CommonBizAppCloudCollaRuleConstructHelper_8", "sit-sitbp-business", new Object[0]));
            }
            // Scene and policy are read once from the rule header and copied into every act
            // context built below.
            long sceneId = payRollActGrpDyObj.getLong("scene.id");
            String sceneNumber = payRollActGrpDyObj.getString("scene.number");
            long policyId = payRollActGrpDyObj.getLong("policy.id");//标准政策
            String sceneBizAppNumber = payRollActGrpDyObj.getString("scene.bizappid.number");
            //返回值对象
            CollaRuleExecuteContext collaRuleExecuteInfo = new CollaRuleExecuteContext();
            collaRuleExecuteInfo.setPayRollActGrpId(payRollActGrpId);
            collaRuleExecuteInfo.setOrgNumber(orgNumber);
            collaRuleExecuteInfo.setOrgId(orgId);
            collaRuleExecuteInfo.setInBound(isInbound);
            collaRuleExecuteInfo.setFlowType(flowType);
            collaRuleExecuteInfo.setEffectTime(effectTime);
            collaRuleExecuteInfo.setTaskCenterEntryId((Long)paramMap.get("centerEntId"));
            collaRuleExecuteInfo.setTaskCenterId((Long)paramMap.get("taskCenterId"));
            collaRuleExecuteInfo.setTaskCenterClass(taskCenterClass);
            collaRuleExecuteInfo.setTaskExecManner((String)paramMap.get("taskExecManner"));
            collaRuleExecuteInfo.setPreExeResult((List)paramMap.get("preExeResult"));
            collaRuleExecuteInfo.setMsgEntity((Map)paramMap.get("msgEntity"));
            collaRuleExecuteInfo.setConvertedApiDatas(convertedApiDatas);
            collaRuleExecuteInfo.setOriginalApiDatas(apiDataCombos);
            collaRuleExecuteInfo.setApiIdNumberMap(apiIdNumberMap);
            collaRuleExecuteInfo.setRuleDataSource((Integer)paramMap.get("ruleDataSource"));
            collaRuleExecuteInfo.setVerifyBillData((Map)paramMap.get("verifyBillData"));

            getPayActDyObjMap(payRollActGrpDyObj);

            // Keys here are built exactly as in getFieldRulePolicyMap, which looks up each trigger
            // parameter's field rule by the same payRollActId_triggerCollaId_fieldKey string.
            Map<String, DynamicObject> fieldRuleDataMap = getFieldRuleMap(payRollActGrpDyObj);

            //获取薪资核算项目与字段映射方案的映射内容
            Map<String, DynamicObject> payRollActFieldMapRel = getPayRollActFieldMapRel(payRollActGrpDyObj);
            collaRuleExecuteInfo.setPayRollActFieldMapRel(payRollActFieldMapRel);
            // All trigger records for every act are loaded in one batch here, so the per-row loop
            // below does map lookups instead of one query per trigger.
            Map<Long, DynamicObject> allTriggerObjectMap = getAllTriggerObjectMap(payRollActGrpDyObj);
            //释义：薪资核算方案明细
            DynamicObjectCollection payRollActGrpEntryEntity = payRollActGrpDyObj.getDynamicObjectCollection("entryentity");
            // With no detail rows the context still carries all copied parameters and the
            // field-map relation, but its act context list stays empty.
            if (CollectionUtils.isEmpty(payRollActGrpEntryEntity)) {
                return collaRuleExecuteInfo;
            }
            //释义：设置规则执行上下文中的薪资核算项目上下文
            for(int i = 0 ;i < payRollActGrpEntryEntity.size(); ++i) {
                //释义：薪资核算方案明细
                DynamicObject payRollActGrpEntry = (DynamicObject)payRollActGrpEntryEntity.get(i);
                // The act context is added to the parent's list before it is filled; its index
                // equals its detail row position, so act contexts stay in the same order as the
                // rule's rows.
                CollaActContext collaActContext = new CollaActContext();
                collaActContext.setParentCollaRuleExecuteContext(collaRuleExecuteInfo);
                collaRuleExecuteInfo.getCollaActContext().add(collaActContext);
                collaActContext.setPayRollActGrpEntry(payRollActGrpEntry);
                collaActContext.setIndex(i);
                collaActContext.setRuleId(payRollActGrpEntry.getLong("ruledesign.id"));//协作规则设计
                collaActContext.setSceneId(sceneId);
                collaActContext.setPolicyId(policyId);
                collaActContext.setSceneNumber(sceneNumber);
                collaActContext.setSceneAppNumber(sceneBizAppNumber);
                collaActContext.setPayRollActId(payRollActGrpEntry.getLong("payrollact.id"));//薪资核算项目
                collaActContext.setPayRollActName(String.valueOf(payRollActGrpEntry.getLocaleString("payrollact.name")));
                // One policy id per field-rule row, in row order; repeated policies are kept as
                // repeated entries.
                collaActContext.setPolicyIds(assemblyFieldRulePolicysData(payRollActGrpEntry.getDynamicObjectCollection("fieldrulesubentryentity")));
                //释义：薪资核算项目，含触发协作规则分录
                DynamicObject payRollAct = payRollActGrpEntry.getDynamicObject("payrollact");

                // Trigger entities come from the payroll act's own trigger rows, joined with the
                // preloaded trigger records and the field-rule map, with plugins filtered by
                // executeAppSet.
                collaActContext.getTriggers().addAll(assemblyTriggerData(fieldRuleDataMap, allTriggerObjectMap, payRollAct, executeAppSet));
            }
            return collaRuleExecuteInfo;
        } catch (Exception e) {
            // Every exception lands here, including the KDBizException thrown by the status checks
            // above; that message is sent to the task center and reused as the ErrorCode message
            // of the rethrown exception. If publishing the message throws, that exception
            // propagates instead.
            log.error(e);
            publishSyncMsg(taskCenterClass, taskCenterId, centerEntId, e.getMessage(), taskExecManner);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()), new Object[0]);
        }
    }

    /**
     * 字段规则引入的策略id集合
     * @param fieldRuleEntry 字段规则明细行
     * @return 策略id集合
     */
    private List<Long> assemblyFieldRulePolicysData(DynamicObjectCollection fieldRuleEntry){
        // An empty or null collection returns a fresh empty list; otherwise the stream produces a
        // new list, and this initial one is not used.
        List<Long> policyIds = new ArrayList<>(10);
        if(CollectionUtils.isEmpty(fieldRuleEntry)){
            return policyIds;
        }
        return fieldRuleEntry.stream().map(data-> data.getLong("frfieldrule.policy.id")).collect(Collectors.toList());
    }

    private boolean validateFieldMap(String entityNumber, DynamicObject fieldMapDyobj) {
        boolean isQualified = true;
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject(entityNumber);
        IDataEntityType dataEntityType = entity.getDataEntityType();
        LocaleString displayName = dataEntityType.getDisplayName();
        String name = displayName == null ? dataEntityType.getAlias() : displayName.getLocaleValue();
        if (null == fieldMapDyobj) {
            isQualified = false;
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 ''{0}''，字段映射方案已被删除", "CommonBizAppCloudCollaRuleConstructHelper_1", "sit-sitbp-business", new Object[]{name})), new Object[0]);
        } else {
            if (!SITStringUtils.equals(fieldMapDyobj.getString("status"), "C")) {
                isQualified = false;
                throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 ''{0}''，字段映射方案（{1}）数据状态不是已审核", "CommonBizAppCloudCollaRuleConstructHelper_2", "sit-sitbp-business", new Object[]{name, fieldMapDyobj.getString("name")})), new Object[0]);
            }
            if (!SITStringUtils.equals(fieldMapDyobj.getString("enable"), "1")) {
                isQualified = false;
                throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 ''{0}''，字段映射方案（{1}）已被禁用", "CommonBizAppCloudCollaRuleConstructHelper_3", "sit-sitbp-business", new Object[]{name, fieldMapDyobj.getString("name")})), new Object[0]);
            }
            return isQualified;
        }
    }

    /**
     * For each trigger row of the payroll act, the preloaded trigger record is looked up by id.
     * Rows whose trigger did not load are skipped, so the result can be shorter than the act's
     * trigger rows. Each entity is added to the result before it is filled in.
     */
    private List<CollaTriggerEntity> assemblyTriggerData(Map<String, DynamicObject> fieldRuleDataMap, Map<Long, DynamicObject> allTriggerObjectMap, DynamicObject payRollAct, Set<String> executeAppSet) {
        DynamicObjectCollection triggerCollaDyobjs = payRollAct.getDynamicObjectCollection("entryentity");
        long payRollActId = payRollAct.getLong("id");//获取薪资核算项目
        List<CollaTriggerEntity> result = new ArrayList<>(10);
        for(DynamicObject triggerCollaDyobj : triggerCollaDyobjs){
            Long triggerCollaId = triggerCollaDyobj.getLong("triggercolla.id");//获取触发协作规则
            DynamicObject triggerObject = allTriggerObjectMap.get(triggerCollaId);
            if(triggerObject == null){
                continue;
            }
            CollaTriggerEntity triggerEntity = new CollaTriggerEntity();
            result.add(triggerEntity);
            triggerEntity.setTriggerId(triggerCollaId);
            // The mandatory-field-mapping flag and the entity object number are copied as strings
            // straight from the trigger record.
            triggerEntity.setFieldMap(triggerObject.getString("ismustfieldmapping"));
            triggerEntity.setObjectName(triggerObject.getString("entityobject.number"));
            //构造字段key-规则内容的map
            DynamicObjectCollection paramEntryEntity = triggerObject.getDynamicObjectCollection("paramentryentity");
            // Field rules are keyed by the trigger's parameter field keys, so only parameters that
            // have a matching field rule with a policy get an entry.
            triggerEntity.getFieldRules().putAll(getFieldRulePolicyMap(fieldRuleDataMap, payRollActId, triggerCollaId, paramEntryEntity));
            DynamicObjectCollection pluginEntryEntity = triggerObject.getDynamicObjectCollection("pluginentryentity");
            triggerEntity.getPlugins().addAll(getTriggerPlugins(pluginEntryEntity,executeAppSet));
        }

        return result;
    }

    /**
     * Plugin rows pass only when their app id is in executeAppSet; a row with a valid class path
     * but an app outside the set is skipped. A row with an empty path passes the filter, but
     * getTriggerPluginClass returns null for it and it is left out.
     */
    private List<AbstractCloudCollaExecutePlugin> getTriggerPlugins(DynamicObjectCollection pluginEntryEntity, Set<String> executeAppSet) {
        List<AbstractCloudCollaExecutePlugin> result = new ArrayList<>();
        if(CollectionUtils.isEmpty(pluginEntryEntity)){
            return result;
        }
        for(DynamicObject pluginEntry : pluginEntryEntity){
            String pluginPath = pluginEntry.getString("pluginpath");
            String pluginApp = pluginEntry.getString("pluginapp.id");
            if(!executeAppSet.contains(pluginApp)){
                continue;
            }
            AbstractCloudCollaExecutePlugin triggerPluginClass = getTriggerPluginClass(pluginPath);
            if (triggerPluginClass != null) {
                result.add(triggerPluginClass);
            }
        }
        return result;
    }

    /**
     * Example: payRollActId 10, triggerCollaId 20 and fieldkey "amount" build key "10_20_amount",
     * which matches a field rule whose frpayrollact.id, frtriggercolla.id and frfieldkey are 10,
     * 20 and "amount".
     */
    private Map<String, Long> getFieldRulePolicyMap(Map<String, DynamicObject> fieldRuleDataMap, long payRollActId, Long triggerCollaId, DynamicObjectCollection paramEntryEntity) {
        Map<String, Long> result = new HashMap<>();
        if(CollectionUtils.isEmpty(paramEntryEntity)){
            return result;
        }
        for (DynamicObject dynamicObject : paramEntryEntity) {
            String fieldKey = dynamicObject.getString("fieldkey");
            String key = payRollActId + "_" + triggerCollaId + "_" + fieldKey;
            DynamicObject policy = fieldRuleDataMap.get(key);
            // Parameters with no field rule, or whose field rule has a zero policy id, get no
            // entry. If two parameter rows share a fieldkey, the later one overwrites the earlier.
            if (policy == null) {
                continue;
            }
            long tempPolicyId = policy.getLong("frfieldrule.policy.id");
            if (tempPolicyId == 0L) {
                continue;
            }
            result.put(fieldKey,tempPolicyId);
        }
        return result;
    }

    /**
     * 实例化触发协作规则插件
     */
    private AbstractCloudCollaExecutePlugin getTriggerPluginClass(String classPath) {
        if (SITStringUtils.isEmpty(classPath)) {
            return null;
        } else {
            // Class.newInstance rethrows exceptions from the constructor unchanged, so a
            // KDBizException thrown inside the plugin's constructor reaches the first catch with
            // its own message. A missing class, a failed cast or any other error reaches the
            // Throwable branch with a generic message.
            try {
                return (AbstractCloudCollaExecutePlugin)Class.forName(classPath).newInstance();
            } catch (KDBizException e) {
                log.error(e);
                throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("引入插件{0}无法实例化：{1}", "CommonBizAppCloudCollaRuleConstructHelper_4", "sit-sitbp-business", new Object[]{classPath, e.getMessage()})), new Object[0]);
            } catch (Throwable e) {
                log.error(e);
                throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("引入插件{0}无法实例化：详情请查日志分析", "CommonBizAppCloudCollaRuleConstructHelper_5", "sit-sitbp-business", new Object[]{classPath})), new Object[0]);
            }
        }
    }

    /**
     * 发送单据状态变更消息给任务管理（異常）
     *
     * @param taskCenterClass 主表類型
     * @param taskCenterId    主表ID
     * @param centerEntId     詳情entryId
     * @param errorMsg        錯誤信息
     * @param taskExecManner  任务执行方式
     */
    private void publishSyncMsg(String taskCenterClass, Long taskCenterId, Long centerEntId, String errorMsg, String taskExecManner) {
        log.info("[colla]:跨业务协作 ---> 开始反写协作任务管理 <---");
        publishSyncMsg(assembleMsgData(taskCenterClass, taskCenterId, centerEntId, errorMsg, taskExecManner));
        log.info("[colla]:跨业务协作 ---> 结束反写协作任务管理 <---");
    }

    /**
     * 组装MQ数据
     *
     * @param taskCenterClass 主表類型
     * @param taskCenterId    主表ID
     * @param centerEntId     詳情entryId
     * @param errorMsg        错误信息
     * @param taskExecManner  任务执行方式
     * @return MQ消息Map
     */
    private Map<String, Object> assembleMsgData(String taskCenterClass, Long taskCenterId, Long centerEntId, String errorMsg, String taskExecManner) {
        Map<String, Object> messageData = new HashMap(16);
        messageData.put("tag", "writebacktaskcenter");
        messageData.put("entity", taskCenterClass);
        Map<String, Object> collaData = new HashMap(16);
        collaData.put("id", taskCenterId);
        collaData.put("entryentity.id", centerEntId);
        collaData.put("entryentity.taskexecutestatusent", "E");
        // String.join with one element returns that element unchanged; a null message becomes the
        // text "null".
        collaData.put("entryentity.executefailmsgent", String.join(System.lineSeparator(), errorMsg));
        collaData.put("entryentity.taskexecutetime", new Date());
        collaData.put("entryentity.taskexecuser", RequestContext.get().getCurrUserId());
        collaData.put("entryentity.taskexecmanner", taskExecManner);
        messageData.put("data", collaData);
        return messageData;
    }

    /**
     * 发送消息给任务管理
     *
     * @param messageData 消息体
     */
    private void publishSyncMsg(Map<String, Object> messageData) {
        String topic = "hpdi_opsync_queue";
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("swc", topic);

        try {
            publisher.publish(messageData);
        } finally {
            publisher.close();
        }

    }

    /**
     * If two field-rule rows produce the same key, the later row replaces the earlier one in the
     * map.
     */
    private Map<String, DynamicObject> getFieldRuleMap(DynamicObject payActGrpDyObj) {
        //释义：{payRollActId}_{triggerCollaId}_{fieldKey} 与字段规则行的映射
        Map<String, DynamicObject> fieldRuleMap = new HashMap(16);
        //释义：薪资核算方案明细
        DynamicObjectCollection payActEntities = payActGrpDyObj.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(payActEntities)) {
            return fieldRuleMap;
        } else {
            String key = null;
            //释义：循环薪资核算方案明细
            for(DynamicObject act : payActEntities) {
                act.get("fieldrulesubentryentity");
                //释义：薪资核算方案字段规则
                DynamicObjectCollection fieldRuleEntits = act.getDynamicObjectCollection("fieldrulesubentryentity");
                if (CollectionUtils.isEmpty(fieldRuleEntits)) {
                    continue;
                }
                //释义：循环薪资核算方案字段规则
                for(DynamicObject rule : fieldRuleEntits) {

                    // Example: frpayrollact.id 10, frtriggercolla.id 20 and frfieldkey "amount"
                    // give key "10_20_amount".
                    key = rule.getLong("frpayrollact.id") + "_" + rule.getLong("frtriggercolla.id") + "_" + rule.getString("frfieldkey");//{payRollActId}_{triggerCollaId}_{fieldKey}
                    fieldRuleMap.put(key, rule);
                }
            }
            return fieldRuleMap;
        }
    }

    /**
     * Maps each detail row's payroll act id to that row; if two rows share an act id, the later
     * row wins.
     */
    private Map<Long, DynamicObject> getPayActDyObjMap(DynamicObject payActGrpDyObj) {
        Map<Long, DynamicObject> payActDyObjMap = new HashMap(16);
        DynamicObjectCollection payActGrpEntits = payActGrpDyObj.getDynamicObjectCollection("entryentity");
        DynamicObject actGrp;
        // The put sits in the loop's update clause, so it runs after each next() assignment and
        // stores every row.
        for(Iterator iterator = payActGrpEntits.iterator(); iterator.hasNext(); payActDyObjMap.put(actGrp.getLong("payrollact.id"), actGrp)) {
            actGrp = (DynamicObject)iterator.next();
        }

        return payActDyObjMap;
    }

    /**
     * Works in two passes. First, it collects keys "payrollActId|baseDataId" mapped to a field-map
     * id, skipping rows with field-map id 0 or an empty base-data id. Then it loads all referenced
     * hsbs_fieldmap records in one query and replaces each id with its record. Example: act 10
     * with base data "abc" and field map 7 gives key "10|abc" mapped to record 7.
     */
    private Map<String, DynamicObject> getPayRollActFieldMapRel(DynamicObject payActGrpDyobj) {
        Map<String, DynamicObject> payRollActFieldMapRel = new HashMap(16);
        Map<String, Long> payRollActFieldMapIdRel = new HashMap(16);
        Set<Long> fieldMapIds = new HashSet(16);
        //释义：薪资核算方案明细
        DynamicObjectCollection entryentities = payActGrpDyobj.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryentities)) {
            return payRollActFieldMapRel;
        } else {
            //释义：循环薪资核算方案明细
            for(DynamicObject entryentity : entryentities) {
                //释义：薪资项目字段映射
                DynamicObjectCollection subentryentitys = entryentity.getDynamicObjectCollection("subentryentity");
                if (CollectionUtils.isEmpty(subentryentitys)) {
                    continue;
                }

                for (DynamicObject subentryentity : subentryentitys) {
                    long fieldMapId = subentryentity.getLong("fieldmap.id");
                    if (fieldMapId == 0L) {
                        continue;
                    }
                    //释义：薪资项目字段映射对象
                    DynamicObjectCollection fieldMapObjs = subentryentity.getDynamicObjectCollection("actgfieldmapobj");
                    if (CollectionUtils.isEmpty(fieldMapObjs)) {
                        continue;
                    }

                    for (DynamicObject fieldMapObj : fieldMapObjs) {
                        String baseDataId = fieldMapObj.getString("fbasedataid_id");
                        if (StringUtils.isEmpty(baseDataId)) {
                            continue;
                        }

                        // If the same act and base-data pair appears under two field-map rows, the
                        // later field-map id wins.
                        payRollActFieldMapIdRel.put(String.join("|", entryentity.getString("payrollact.id"), baseDataId), fieldMapId);
                        fieldMapIds.add(fieldMapId);
                    }
                }
            }
            Map<Long, DynamicObject> fieldMapRel = new HashMap(16);
            if (!fieldMapIds.isEmpty()) {
                DynamicObject[] fieldMapDyobjs = BusinessDataServiceHelper.load("hsbs_fieldmap", "enable,name,number,status,apideploy.type,entityobject,targetobjectfield,subscibeapifield,subscibeobject", new QFilter[]{new QFilter("id", "in", fieldMapIds)});
                int length = fieldMapDyobjs.length;

                for(int index = 0; index < length; ++index) {
                    DynamicObject fieldMapDyobj = fieldMapDyobjs[index];
                    fieldMapRel.put(fieldMapDyobj.getLong("id"), fieldMapDyobj);
                }
            }

            // A field-map id that did not load maps its key to null, because fieldMapRel.get
            // returns null for it.
            if (!payRollActFieldMapIdRel.isEmpty() && !fieldMapRel.isEmpty()) {
                payRollActFieldMapIdRel.forEach((payRollActKey, fieldMapIdValue) -> {
                    payRollActFieldMapRel.put(payRollActKey, fieldMapRel.get(fieldMapIdValue));
                });
            }

            return payRollActFieldMapRel;
        }
    }

    /**
     * Trigger ids are gathered from every payroll act and loaded as hsbs_triggercolla records in a
     * single call, keyed by id. Ids that do not load are simply absent, and assemblyTriggerData
     * skips them.
     */
    private Map<Long, DynamicObject> getAllTriggerObjectMap(DynamicObject payActGrpDyobj) {
        //释义：薪资核算方案明细
        DynamicObjectCollection entryentities = payActGrpDyobj.getDynamicObjectCollection("entryentity");
        List<Long> triggerCollaIds = new ArrayList(10);
        Map<Long, DynamicObject> result = new HashMap(16);
        //释义：循环薪资核算方案明细
        for (DynamicObject entryentity : entryentities) {
            //释义：薪资核算项目
            DynamicObject payRollActDyobj = entryentity.getDynamicObject("payrollact");
            DynamicObjectCollection triggerCollaDyobjs = payRollActDyobj.getDynamicObjectCollection("entryentity");
            for (DynamicObject triggerCollaDyobj : triggerCollaDyobjs) {
                Long triggerCollaId = triggerCollaDyobj.getLong("triggercolla.id");
                // The id list may hold the same trigger several times when acts share it; the
                // loaded records are keyed by id, so each trigger ends up in the result once.
                triggerCollaIds.add(triggerCollaId);
            }
        }
        if (CollectionUtils.isEmpty(triggerCollaIds)) {
            return result;
        }
        //释义：触发协作规则数据
        DynamicObject[] triggers = BusinessDataServiceHelper.load(triggerCollaIds.toArray(new Long[0]), EntityMetadataCache.getDataEntityType("hsbs_triggercolla"));

        for(DynamicObject trigger : triggers) {
            result.put(trigger.getLong("id"), trigger);
        }

        return result;
    }

    /**
     * Returns null without querying when the class name is empty or the id is null or 0; otherwise
     * loads the single record with the property list SITBaseDataHelper gives for that class.
     */
    private DynamicObject getPayRollActGrpDyobj(String payRollActGrpClass, Long payActGrpId) {
        if (SITStringUtils.isEmpty(payRollActGrpClass)) {
            return null;
        } else {
            if (payActGrpId != null && payActGrpId != 0L) {
                return BusinessDataServiceHelper.loadSingle(payActGrpId, payRollActGrpClass, SITBaseDataHelper.getSelectProperties(payRollActGrpClass));
            } else {
                return null;
            }
        }
    }

}
