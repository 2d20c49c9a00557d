package kd.sit.sitbp.business.cloudcolla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.sit.sitbp.common.vo.CollaActContext;
import kd.sit.sitbp.common.vo.CollaRuleExecuteContext;
import kd.sit.sitbp.common.vo.CollaTriggerEntity;

/**
 * Builds a full collaboration setup in the in-memory store, checks the context built from it, and
 * checks the refusal of an unaudited group.
 */
class CommonBizAppCloudCollaRuleConstructHelperTest {

    public static class PluginA extends AbstractCloudCollaExecutePlugin {
    }

    public static class PluginB extends AbstractCloudCollaExecutePlugin {
    }

    private DynamicObject app1;
    private DynamicObject entityObject;
    private DynamicObject group;
    private DynamicObject act;
    private DynamicObject trigger;
    private DynamicObject fieldMap;
    private DynamicObject stdPolicy;
    private DynamicObject rulePolicy;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        MQFactory.get().clearPublished();
        // User 42 is expected back as taskexecuser in the task centre write-back.
        RequestContext.get().setCurrUserId(42L);

        BasedataEntityType appType = basedata("bos_devportal_bizapp");
        app1 = save(appType, "number", "hsas");
        DynamicObject app2 = save(appType, "number", "hcdm");
        entityObject = save(basedata("bos_entityobject"), "number", "ent1");
        BasedataEntityType sceneType = basedata("hsbs_scene");
        ref(sceneType, "bizappid", "bos_devportal_bizapp");
        DynamicObject scene = save(sceneType, "number", "S01", "bizappid", app1);
        BasedataEntityType policyType = basedata("brm_policy");
        stdPolicy = save(policyType, "number", "P01");
        rulePolicy = save(policyType, "number", "P02");
        DynamicObject ruleDesign = save(basedata("brm_ruledesign"), "number", "R01");
        BasedataEntityType fieldRuleType = basedata("hsbs_fieldrule");
        ref(fieldRuleType, "policy", "brm_policy");
        DynamicObject fieldRule = save(fieldRuleType, "number", "FR01", "policy", rulePolicy);
        BasedataEntityType fieldMapType = basedata("hsbs_fieldmap");
        fieldMapType.addProp("name", new TextProp());
        fieldMap = save(fieldMapType, "number", "FM01", "name", "映射");

        // 触发协作规则：对象 ent1，字段 f1，插件 A（应用 hsas）、B（应用 hcdm），另有一行空插件路径（应用 hsas）
        BasedataEntityType triggerType = basedata("hsbs_triggercolla");
        // A text "0" that is expected to pass through unchanged as the trigger's field map value.
        triggerType.addProp("ismustfieldmapping", new TextProp());
        ref(triggerType, "entityobject", "bos_entityobject");
        triggerType.addEntry("paramentryentity").addProp("fieldkey", new TextProp());
        EntryType plugins = triggerType.addEntry("pluginentryentity");
        plugins.addProp("pluginpath", new TextProp());
        ref(plugins, "pluginapp", "bos_devportal_bizapp");
        trigger = save(triggerType, "number", "T01", "ismustfieldmapping", "0", "entityobject", entityObject);
        row(trigger, "paramentryentity", "fieldkey", "f1");
        row(trigger, "pluginentryentity", "pluginpath", PluginA.class.getName(), "pluginapp", app1);
        // PluginB belongs to app hcdm, which is not in executeAppSet, so it must not be
        // instantiated.
        row(trigger, "pluginentryentity", "pluginpath", PluginB.class.getName(), "pluginapp", app2);
        // A row with an empty plugin path in the executing app is expected to be skipped, not
        // instantiated.
        row(trigger, "pluginentryentity", "pluginpath", "", "pluginapp", app1);
        SaveServiceHelper.save(new DynamicObject[]{trigger});

        BasedataEntityType actType = basedata("hsas_payrollact");
        actType.addProp("name", new MuliLangTextProp());
        ref(actType.addEntry("entryentity"), "triggercolla", "hsbs_triggercolla");
        act = save(actType, "number", "A01", "name", new LocaleString("算发薪"));
        row(act, "entryentity", "triggercolla", trigger);
        SaveServiceHelper.save(new DynamicObject[]{act});

        // 薪资核算方案：明细含字段规则子分录与字段映射子分录
        MainEntityType groupType = new MainEntityType("hsas_payrollactgrp");
        groupType.addProp("status", new TextProp());
        groupType.addProp("enable", new TextProp());
        ref(groupType, "scene", "hsbs_scene");
        ref(groupType, "policy", "brm_policy");
        EntryType entry = groupType.addEntry("entryentity");
        ref(entry, "ruledesign", "brm_ruledesign");
        ref(entry, "payrollact", "hsas_payrollact");
        EntryType ruleEntry = entry.addEntry("fieldrulesubentryentity");
        ref(ruleEntry, "frpayrollact", "hsas_payrollact");
        ref(ruleEntry, "frtriggercolla", "hsbs_triggercolla");
        ruleEntry.addProp("frfieldkey", new TextProp());
        ref(ruleEntry, "frfieldrule", "hsbs_fieldrule");
        EntryType mapEntry = entry.addEntry("subentryentity");
        ref(mapEntry, "fieldmap", "hsbs_fieldmap");
        // Multi-basedata rows refer to entity objects by fbasedataid_id. The field map relation is
        // keyed "<act id>|<entity object id>".
        mapEntry.addMulBasedata("actgfieldmapobj", "bos_entityobject");
        EntityMetadataCache.register(groupType);
        // "C"/"1" is the audited, enabled state. The refusal test resets status to "A".
        group = save(groupType, "status", "C", "enable", "1", "scene", scene, "policy", stdPolicy);
        DynamicObject groupEntry = row(group, "entryentity", "ruledesign", ruleDesign, "payrollact", act);
        row(groupEntry, "fieldrulesubentryentity", "frpayrollact", act, "frtriggercolla", trigger,
                "frfieldkey", "f1", "frfieldrule", fieldRule);
        DynamicObject mapRow = row(groupEntry, "subentryentity", "fieldmap", fieldMap);
        row(mapRow, "actgfieldmapobj", "fbasedataid_id", entityObject.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[]{group});
    }

    @Test
    void buildsContextFromActivityGroup() {
        CollaRuleExecuteContext context = CommonBizAppCloudCollaRuleConstructHelper.getInstance()
                .constructCollaRuleExecuteContext(params());

        assertEquals(group.getLong("id"), context.getPayRollActGrpId());
        assertEquals(7L, context.getTaskCenterId());
        assertEquals(1, context.getRuleDataSource());
        assertEquals(fieldMap.getLong("id"),
                context.getPayRollActFieldMapRel().get(act.getLong("id") + "|" + entityObject.getLong("id")).getLong("id"));
        List<CollaActContext> acts = context.getCollaActContext();
        assertEquals(1, acts.size());
        CollaActContext actContext = acts.get(0);
        assertSame(context, actContext.getParentCollaRuleExecuteContext());
        assertEquals("S01", actContext.getSceneNumber());
        assertEquals("hsas", actContext.getSceneAppNumber());
        assertEquals(stdPolicy.getLong("id"), actContext.getPolicyId());
        // policyIds come from the field rule's policy (P02). policyId is the group's own policy
        // (P01).
        assertEquals(Collections.singletonList(rulePolicy.getLong("id")), actContext.getPolicyIds());
        assertEquals(act.getLong("id"), actContext.getPayRollActId());
        assertEquals("算发薪", actContext.getPayRollActName());
        CollaTriggerEntity triggerEntity = actContext.getTriggers().get(0);
        assertEquals("ent1", triggerEntity.getObjectName());
        assertEquals("0", triggerEntity.getFieldMap());
        assertEquals(Collections.singletonMap("f1", rulePolicy.getLong("id")), triggerEntity.getFieldRules());
        // 只实例化执行应用内的插件，空路径不算插件
        assertEquals(1, triggerEntity.getPlugins().size());
        assertInstanceOf(PluginA.class, triggerEntity.getPlugins().get(0));
        // A successful build publishes nothing to the task centre queue.
        assertTrue(MQFactory.get().getPublished("swc", "hpdi_opsync_queue").isEmpty());
    }

    @Test
    void unauditedGroupIsRefusedAndReportedToTaskCentre() {
        group.set("status", "A");
        SaveServiceHelper.save(new DynamicObject[]{group});

        KDBizException e = assertThrows(KDBizException.class,
                () -> CommonBizAppCloudCollaRuleConstructHelper.getInstance().constructCollaRuleExecuteContext(params()));

        assertEquals("协作规则不是已审核，请检查薪资核算的协作规则数据。", e.getMessage());
        List<Object> published = MQFactory.get().getPublished("swc", "hpdi_opsync_queue");
        assertEquals(1, published.size());
        Map<?, ?> message = (Map<?, ?>) published.get(0);
        assertEquals("writebacktaskcenter", message.get("tag"));
        assertEquals("hsas_taskcenter", message.get("entity"));
        Map<?, ?> data = (Map<?, ?>) message.get("data");
        assertEquals("E", data.get("entryentity.taskexecutestatusent"));
        assertEquals(e.getMessage(), data.get("entryentity.executefailmsgent"));
        // This is centerEntId 8 from params, not taskCenterId 7.
        assertEquals(8L, data.get("entryentity.id"));
        assertEquals(42L, data.get("entryentity.taskexecuser"));
    }

    private Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("taskCenterId", 7L);
        params.put("centerEntId", 8L);
        params.put("taskExecManner", "1");
        params.put("taskCenterClass", "hsas_taskcenter");
        // Only app1 (hsas) executes. App ids are passed as strings.
        params.put("executeAppSet", new HashSet<>(Collections.singletonList(app1.getString("id"))));
        params.put("payRollActGrpId", group.getLong("id"));
        params.put("payRollActGrpClass", "hsas_payrollactgrp");
        params.put("orgId", 1L);
        params.put("orgNumber", "ORG1");
        params.put("ruleDataSource", 1);
        return params;
    }

    /**
     * Every basedata type gets number, status and enable so that save() can set status and enable
     * on it.
     */
    private static BasedataEntityType basedata(String name) {
        BasedataEntityType type = new BasedataEntityType(name);
        type.addProp("number", new TextProp());
        type.addProp("status", new TextProp());
        type.addProp("enable", new TextProp());
        EntityMetadataCache.register(type);
        return type;
    }

    private static void ref(EntityType type, String name, String baseEntity) {
        BasedataProp prop = new BasedataProp();
        prop.setBaseEntityId(baseEntity);
        type.addProp(name, prop);
    }

    /**
     * Saved as audited and enabled by default. Later name/value pairs can override both.
     */
    private static DynamicObject save(MainEntityType type, Object... values) {
        DynamicObject record = new DynamicObject(type);
        record.set("status", "C");
        record.set("enable", "1");
        fill(record, values);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Appends the row to the parent's entry but does not save it, so the parent must be saved
     * afterwards.
     */
    private static DynamicObject row(DynamicObject parent, String entry, Object... values) {
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(entry);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        rows.add(row);
        fill(row, values);
        return row;
    }

    /**
     * Values alternate name, value. An odd count throws ArrayIndexOutOfBoundsException on the last
     * name.
     */
    private static void fill(DynamicObject record, Object[] values) {
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
    }
}
