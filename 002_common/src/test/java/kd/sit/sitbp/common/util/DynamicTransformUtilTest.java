/*
 * Tests DynamicTransformUtil against metadata registered once before all tests: an org base data
 * type and a person type that refers to it. declare saves one org and builds one unsaved person
 * pointing at it, and both tests share that person. The tests check how records become maps, with
 * referenced base data spread into prefixed keys. They also check how an entity's stored field
 * names are listed.
 */
package kd.sit.sitbp.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DynamicTransformUtilTest {

    private static DynamicObject person;

    @BeforeAll
    static void declare() {
        BasedataEntityType org = new BasedataEntityType("dtu_org");
        org.addProp("number", new TextProp());
        org.addProp("name", new MuliLangTextProp());
        EntityMetadataCache.register(org);
        MainEntityType type = new MainEntityType("dtu_person");
        type.addProp("name", new TextProp());
        type.addProp("org", new BasedataProp()).setBaseEntityId("dtu_org");
        type.addProp("masterid", new LongProp());
        EntityMetadataCache.register(type);

        DynamicObject hq = new DynamicObject(org);
        hq.set("number", "HQ");
        hq.set("name", new LocaleString("总部"));
        SaveServiceHelper.save(new DynamicObject[]{hq});
        person = new DynamicObject(type);
        person.set("id", 7L);
        person.set("name", "张三");
        person.set("org", hq);
        person.set("masterid", 7L);
    }

    @Test
    void turnsARecordIntoAMapWithItsReferenceSpreadOut() {
        Map<String, Object> map = DynamicTransformUtil.dynamicObjectToMap(person);
        assertEquals(7L, map.get("id"));
        assertEquals("张三", map.get("name"));
        // The org's id is read back through the org.id path rather than fixed in the test.
        assertEquals(person.getLong("org.id"), map.get("org_id"));
        assertEquals("HQ", map.get("org_number"));
        assertEquals("总部", map.get("org_name"));
        // masterid is left out of this map, and the reference itself is replaced by its org_ keys;
        // dynamicAllPropListToMap below keeps masterid.
        assertFalse(map.containsKey("masterid"));
        assertFalse(map.containsKey("org"));

        // Passing null and a key list keeps only the listed keys, including a spread key such as
        // org_number, so two remain.
        Map<String, Object> only = DynamicTransformUtil.dynamicObjectToMap(person, null, Arrays.asList("name", "org_number"));
        assertEquals(2, only.size());

        List<Map<String, Object>> all = DynamicTransformUtil.dynamicAllPropListToMap(Collections.singletonList(person));
        assertEquals(7L, all.get(0).get("masterid"));
        // dynamicListToDyMap keeps references as DynamicObject values instead of spreading them.
        List<Map<String, Object>> raw = DynamicTransformUtil.dynamicListToDyMap(Collections.singletonList(person));
        assertTrue(raw.get(0).get("org") instanceof DynamicObject);
        assertTrue(DynamicTransformUtil.dynamicListToMap(null).isEmpty());
        assertTrue(DynamicTransformUtil.dynamicObjectToMap(null).isEmpty());

        // 多条记录合成一个 Map：先出现的记录优先，基础资料也一样
        DynamicObject other = new DynamicObject(person.getDataEntityType());
        other.set("name", "李四");
        DynamicObject branch = new DynamicObject(person.getDynamicObject("org").getDataEntityType());
        branch.set("number", "BR");
        other.set("org", branch);
        Map<String, Object> merged = DynamicTransformUtil.dynamicObjectsToMap(Arrays.asList(person, other));
        assertEquals("张三", merged.get("name"));
        assertEquals("HQ", merged.get("org_number"));

        Map<String, Object> target = new HashMap<>();
        // setBaseData writes the base data's name under the given key and its number under that
        // key plus _number.
        DynamicTransformUtil.setBaseData("dept", person.getDynamicObject("org"), target);
        assertEquals("总部", target.get("dept"));
        assertEquals("HQ", target.get("dept_number"));
    }

    @Test
    void listsTheStoredFieldsOfAnEntity() {
        // masterid is stored on the record but absent from this list. The exclusion set removes
        // name for that call only, since the next call without it lists name again.
        assertEquals("id,name,org", DynamicTransformUtil.getDynamicPropString("dtu_person"));
        // 过滤字段不同，结果不同
        assertEquals("id,org", DynamicTransformUtil.getDynamicPropString("dtu_person", new HashSet<>(Collections.singleton("name"))));
        assertEquals("id,name,org", DynamicTransformUtil.getDynamicPropString("dtu_person"));
        KDBizException unknown = assertThrows(KDBizException.class,
                () -> DynamicTransformUtil.getDynamicPropString("dtu_nothing"));
        assertEquals("获取属性失败。", unknown.getMessage());
    }
}
