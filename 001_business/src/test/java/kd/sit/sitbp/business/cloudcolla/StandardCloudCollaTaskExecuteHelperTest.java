/*
 * Runs StandardCloudCollaTaskExecuteHelper over a context that has one action and one trigger
 * object, ent1, which carries SavePlugin. Each test then checks four things: the returned
 * success/msg map, the rows left in DataStore, the requests sent to the registered rule service,
 * and the status in each message published for the task center. The data comes either from bill
 * data set on the context (rule data source 1) or from rule-engine results (source 0). setUp wipes
 * the data store, the published messages, the plugin's static call log and its veto before each
 * test, because that state would otherwise leak between tests and shift status(index).
 */
package kd.sit.sitbp.business.cloudcolla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.TextProp;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.sit.sitbp.common.vo.CollaActContext;
import kd.sit.sitbp.common.vo.CollaRuleExecuteContext;
import kd.sit.sitbp.common.vo.CollaTriggerEntity;

class StandardCloudCollaTaskExecuteHelperTest {

    // 保存插件：组装后登记要保存的数据，事务内保存，可否决
    public static class SavePlugin extends AbstractCloudCollaExecutePlugin {

        /**
         * Static, so every SavePlugin instance logs to the same list. The order of entries shows
         * which hooks ran, and in what order.
         */
        static final List<String> CALLS = new ArrayList<>();
        /**
         * When set, execute returns this text as an error. The helper then reports it with the
         * action name in brackets, for example "[算发薪]工资条已锁定", and the run fails.
         */
        static String veto;

        @Override
        public List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResultData,
                                              Map<String, List<DynamicObject>> fieldRuleResultData,
                                              Map<String, List<DynamicObject>> collaRuleExeResultDatas,
                                              Map<String, Object> commonDatas, Map<String, Object> ruleEngineMap,
                                              String objectName) {
            // Logs the org number from the common data, which proves that the context's "ORG1"
            // reaches the plugin.
            CALLS.add("assemble " + commonDatas.get("orgNumber"));
            // Moves the field-rule rows for this object into the result map. execute receives
            // these rows and saves them, and the rule-engine test later reads the saved row back
            // from that map.
            collaRuleExeResultDatas.put(objectName, fieldRuleResultData.get(objectName));
            return Collections.emptyList();
        }

        @Override
        public List<String> execute(List<DynamicObject> dataOfObject, Map<String, Object> ruleEngineMap) {
            CALLS.add("execute");
            // Saves inside the helper's transaction, so a veto returned on the next line must undo
            // this save.
            SaveServiceHelper.save(dataOfObject.toArray(new DynamicObject[0]));
            return veto == null ? Collections.emptyList() : Collections.singletonList(veto);
        }

        @Override
        public void afterCommit(List<DynamicObject> dataOfObject, Map<String, Object> ruleEngineMap) {
            // Only logged when execute returned no message. In the veto case the log ends at
            // "execute".
            CALLS.add("commit");
        }
    }

    // 调用方注册的规则引擎服务：记录请求，返回设定的结果
    public static class RuleService {

        final List<Map<String, Object>> requests = new ArrayList<>();
        Map<String, Object> response;

        /**
         * Records every request so tests can inspect the scene, app, org and policy ids. It
         * returns null until a test sets response.
         */
        public Map<String, Object> callRuleEngineForOriginal(Map<String, Object> request) {
            requests.add(request);
            return response;
        }
    }

    private final RuleService ruleService = new RuleService();
    private DynamicObject grade;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        MQFactory.get().clearPublished();
        // The user id 42 must reappear as the task executor in each published status message.
        RequestContext.get().setCurrUserId(42L);
        SavePlugin.CALLS.clear();
        SavePlugin.veto = null;
        // Registered under the app, service and interface names the helper dispatches to, so its
        // rule-engine calls reach this instance.
        DispatchServiceHelper.registerService("hrmp", "brm", "IBRMRuleService", ruleService);

        // Saves a tbd_grade row with number G1, so a rule result carrying that row's primary key
        // can fill the basedata field f2 and be read back as "G1".
        BasedataEntityType gradeType = new BasedataEntityType("tbd_grade");
        gradeType.addProp("number", new TextProp());
        EntityMetadataCache.register(gradeType);
        grade = new DynamicObject(gradeType);
        grade.set("number", "G1");
        SaveServiceHelper.save(new DynamicObject[]{grade});
        // ent1 has one field of each kind that a rule can fill: text f1, basedata f2 pointing at
        // tbd_grade, and date f3.
        MainEntityType ent = new MainEntityType("ent1");
        ent.addProp("f1", new TextProp());
        BasedataProp f2 = new BasedataProp();
        f2.setBaseEntityId("tbd_grade");
        ent.addProp("f2", f2);
        ent.addProp("f3", new DateProp());
        EntityMetadataCache.register(ent);
    }

    @Test
    void executesWithBillDataAndReportsDone() {
        CollaRuleExecuteContext context = context(1);
        DynamicObject bill = bill("表单值");
        // Bill data is given under the object name, so the helper saves these rows. It never calls
        // the rule engine, which leaves requests empty.
        context.setVerifyBillData(Collections.singletonMap("ent1", Collections.singletonList(bill)));

        Map<String, Object> result = new StandardCloudCollaTaskExecuteHelper(context).executeCloudCollaTask();

        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals(Arrays.asList("assemble ORG1", "execute", "commit"), SavePlugin.CALLS);
        assertEquals("表单值", DataStore.load("ent1", bill.getPkValue()).getString("f1"));
        assertTrue(ruleService.requests.isEmpty());
        // A successful run publishes status D.
        assertEquals("D", status(0));
    }

    @Test
    void fillsFieldRuleValuesFromRuleEngine() {
        // Policy 55 matches rule design 66 through ruleResults and sets f1. Policies 56 and 57
        // return only default results: the grade's key for f2, and a date string for f3 that must
        // be turned into a date.
        ruleService.response = response(policy(55, Collections.singletonList(rule(66, "f1", "高级")), null),
                policy(56, null, Collections.singletonList(value("f2", grade.getPkValue()))),
                policy(57, null, Collections.singletonList(value("f3", "2024-01-31"))));
        CollaRuleExecuteContext context = context(0);

        Map<String, Object> result = new StandardCloudCollaTaskExecuteHelper(context).executeCloudCollaTask();

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("msg")));
        DynamicObject saved = context.getCollaRuleExeResultDatas().get("ent1").get(0);
        saved = DataStore.load("ent1", saved.getPkValue());
        assertEquals("高级", saved.getString("f1"));
        assertEquals("G1", saved.getString("f2.number"));
        // The string "2024-01-31" comes back as a real date on f3, so formatting it gives the same
        // text.
        assertEquals("2024-01-31", new SimpleDateFormat("yyyy-MM-dd").format(saved.getDate("f3")));
        Map<String, Object> request = ruleService.requests.get(0);
        assertEquals("S01", request.get("sceneNumber"));
        assertEquals("hsas", request.get("bizApp"));
        assertEquals("ORG1", request.get("buNumber"));
        // The action's extra policy ids 56 and 57 come first, and its main policy 55 is added at
        // the end.
        assertEquals(Arrays.asList(56L, 57L, 55L), request.get("executePolicyIds"));
        assertEquals("D", status(0));
    }

    @Test
    void pluginVetoRollsBackTheSave() {
        SavePlugin.veto = "工资条已锁定";
        CollaRuleExecuteContext context = context(1);
        DynamicObject bill = bill("表单值");
        context.setVerifyBillData(Collections.singletonMap("ent1", Collections.singletonList(bill)));

        Map<String, Object> result = new StandardCloudCollaTaskExecuteHelper(context).executeCloudCollaTask();

        assertEquals(Boolean.FALSE, result.get("success"));
        // The veto text comes back with the action name in brackets in front of it.
        assertEquals("[算发薪]工资条已锁定", result.get("msg"));
        // 插件已在事务内保存，否决后回滚
        assertTrue(bill.getLong("id") != 0L);
        // The save gave the bill an id, but after the rollback nothing can be loaded under that
        // key.
        assertNull(DataStore.load("ent1", bill.getPkValue()));
        assertEquals(Arrays.asList("assemble ORG1", "execute"), SavePlugin.CALLS);
        assertEquals("E", status(0));
    }

    @Test
    void missingGroupFailedRuleEngineAndUnmetPreconditionAreReported() {
        CollaRuleExecuteContext noGroup = context(0);
        // With no action group id, the run fails at once with the "rule does not exist" message
        // and publishes status E, before the rule engine or plugin runs.
        noGroup.setPayRollActGrpId(null);
        Map<String, Object> result = new StandardCloudCollaTaskExecuteHelper(noGroup).executeCloudCollaTask();
        assertEquals(Boolean.FALSE, result.get("success"));
        assertEquals("协作规则不存在, 无法执行跨业务协作", result.get("msg"));
        assertEquals("E", status(0));

        Map<String, Object> down = new HashMap<>();
        // Any responseCode other than "200" here makes the run fail, with the service's errorMsg
        // as the message. Statuses pile up within one test, so this one is the second message.
        down.put("responseCode", "500");
        down.put("errorMsg", "down");
        ruleService.response = down;
        result = new StandardCloudCollaTaskExecuteHelper(context(0)).executeCloudCollaTask();
        assertEquals(Boolean.FALSE, result.get("success"));
        assertEquals("down", result.get("msg"));
        assertEquals("E", status(1));

        // 命中的规则设计不是本核算项目的：前提条件不满足，任务记为 G
        ruleService.response = response(policy(55, Collections.singletonList(rule(77, "f1", "x")), null));
        result = new StandardCloudCollaTaskExecuteHelper(context(0)).executeCloudCollaTask();
        // Rule design 77 does not match the action's rule 66. The run still counts as success but
        // says its precondition was not met, publishes status G, and never reaches the plugin.
        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("[算发薪]执行前提条件不满足", result.get("msg"));
        assertEquals("G", status(2));
        assertTrue(SavePlugin.CALLS.isEmpty());
    }

    // 一个核算项目（政策 55、规则设计 66、字段规则政策 56/57），触发对象 ent1 带保存插件
    private static CollaRuleExecuteContext context(int ruleDataSource) {
        CollaRuleExecuteContext context = new CollaRuleExecuteContext();
        context.setPayRollActGrpId(1L);
        // The task center id 7 and user 42 are what status() expects in every published message.
        context.setTaskCenterId(7L);
        context.setTaskCenterEntryId(8L);
        context.setTaskCenterClass("hsas_taskcenter");
        context.setOrgNumber("ORG1");
        // Tests pass 1 together with bill data, and 0 when the values must come from the rule
        // engine.
        context.setRuleDataSource(ruleDataSource);
        CollaActContext act = new CollaActContext();
        act.setParentCollaRuleExecuteContext(context);
        act.setPolicyId(55L);
        act.setRuleId(66L);
        act.setPolicyIds(Arrays.asList(56L, 57L));
        act.setSceneNumber("S01");
        act.setPayRollActName("算发薪");
        CollaTriggerEntity trigger = new CollaTriggerEntity();
        trigger.setObjectName("ent1");
        trigger.setFieldMap("0");
        // Each field of ent1 is tied to the policy whose result fills it: f1 from 55, f2 from 56,
        // f3 from 57.
        trigger.getFieldRules().put("f1", 55L);
        trigger.getFieldRules().put("f2", 56L);
        trigger.getFieldRules().put("f3", 57L);
        trigger.getPlugins().add(new SavePlugin());
        act.getTriggers().add(trigger);
        context.getCollaActContext().add(act);
        return context;
    }

    private static DynamicObject bill(String f1) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("ent1");
        bill.set("f1", f1);
        return bill;
    }

    @SafeVarargs
    private static Map<String, Object> response(Map<String, Object>... policies) {
        Map<String, Object> response = new HashMap<>();
        // Only responseCode "200" is treated as a good answer in these tests. The policy results
        // go under policyResults.
        response.put("responseCode", "200");
        response.put("policyResults", Arrays.asList(policies));
        return response;
    }

    /**
     * ruleResults holds matches per rule design, and defaultResults holds field values given when
     * no design matched. Either can be null.
     */
    private static Map<String, Object> policy(long policyId, List<Map<String, Object>> ruleResults,
                                              List<Map<String, Object>> defaultResults) {
        Map<String, Object> policy = new HashMap<>();
        policy.put("policyId", policyId);
        policy.put("ruleResults", ruleResults);
        policy.put("defaultResults", defaultResults);
        return policy;
    }

    /**
     * ruleDesignId must equal the action's rule id (66) for its match results to count.
     */
    private static Map<String, Object> rule(long ruleDesignId, String field, Object value) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("ruleDesignId", ruleDesignId);
        rule.put("matchResults", Collections.singletonList(value(field, value)));
        return rule;
    }

    private static Map<String, Object> value(String field, Object value) {
        Map<String, Object> result = new HashMap<>();
        result.put("field", field);
        result.put("value", value);
        return result;
    }

    // 发布给任务中心的第 index 条消息的执行状态
    private static String status(int index) {
        // Asserts that exactly index + 1 messages exist so far, so each call's status must be
        // checked in the order the calls ran. It also checks the task center id and executor
        // before returning the status text.
        List<Object> published = MQFactory.get().getPublished("swc", "hpdi_opsync_queue");
        assertEquals(index + 1, published.size());
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) published.get(index)).get("data");
        assertEquals(7L, data.get("id"));
        assertEquals(42L, data.get("entryentity.taskexecuser"));
        return (String) data.get("entryentity.taskexecutestatusent");
    }
}
