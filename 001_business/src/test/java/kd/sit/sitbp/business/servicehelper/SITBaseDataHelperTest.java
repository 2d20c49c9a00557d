/*
 * Tests SITBaseDataHelper utilities that inspect an entity's structure, copy a record into another
 * entity type, fill and copy multi-basedata fields, and compare one field by its type. setUp
 * clears DataStore and registers two basedata types and two bill types built by declare. tbd_a and
 * tbd_b differ only in the name of their number field and in the tags field that tbd_b adds. Tests
 * save basedata rows before referencing them, so the references carry real ids.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SITBaseDataHelperTest {

    /**
     * typeA is kept so that tests can build tbd_a objects and e1 rows directly; tbd_b is fetched
     * from the cache when needed.
     */
    private MainEntityType typeA;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        BasedataEntityType org = new BasedataEntityType("tbd_org");
        org.addProp("number", new TextProp());
        EntityMetadataCache.register(org);
        BasedataEntityType tag = new BasedataEntityType("tbd_tag");
        tag.addProp("number", new TextProp());
        EntityMetadataCache.register(tag);
        // The number field is named number on tbd_a and code on tbd_b, which forces the copy test
        // to map between them.
        typeA = declare("tbd_a", "number");
        EntityMetadataCache.register(typeA);
        MainEntityType typeB = declare("tbd_b", "code");
        typeB.addMulBasedata("tags", "tbd_tag");
        EntityMetadataCache.register(typeB);
    }

    // 单据头：编码字段、组织、备注（大文本）；分录 e1(qty) 及子分录 s1(note)
    private static MainEntityType declare(String name, String numberField) {
        MainEntityType type = new MainEntityType(name);
        type.addProp(numberField, new TextProp());
        BasedataProp org = new BasedataProp();
        org.setBaseEntityId("tbd_org");
        type.addProp("org", org);
        type.addProp("remark", new LargeTextProp());
        EntryType e1 = type.addEntry("e1");
        e1.addProp("qty", new DecimalProp());
        e1.addEntry("s1").addProp("note", new TextProp());
        return type;
    }

    @Test
    void inspectsEntityStructure() {
        // Only the direct entry e1 is listed, and the sub-entry s1 is reported under its parent
        // e1.
        assertEquals(Collections.singletonList("e1"), SITBaseDataHelper.getEntryEntitys(typeA));
        assertEquals(Collections.singletonMap("e1", Collections.singletonList("s1")),
                SITBaseDataHelper.getSubEntryEntitys(typeA));
        // The order is the main entity, then the entry, then the sub-entry.
        assertEquals(Arrays.asList("tbd_a", "e1", "s1"), SITBaseDataHelper.getAllEntitys(typeA));
        // Only header fields are listed, in the order they were added; entry fields are left out.
        assertEquals(Arrays.asList("number", "org", "remark"), SITBaseDataHelper.getFields(typeA));
        assertEquals(Collections.singletonList("qty"), SITBaseDataHelper.getEntityFields(typeA, "e1"));
        Map<String, List<String>> fields = SITBaseDataHelper.getEntityFieldsMap(typeA);
        // The map is keyed by entity name, so the sub-entry s1 maps to its note field.
        assertEquals(Collections.singletonList("note"), fields.get("s1"));

        List<String> select = Arrays.asList(SITBaseDataHelper.getSelectProperties("tbd_a").split(","));
        // The comma-separated select string names the basedata as org.id, adds a remark_tag
        // companion for the large text field, and includes a seq field for each entry.
        assertTrue(select.containsAll(Arrays.asList("number", "org.id", "remark", "remark_tag", "qty", "note",
                "e1.seq", "s1.seq")), select.toString());
    }

    @Test
    void copiesRecordIntoAnotherEntity() {
        DynamicObject org = new DynamicObject(EntityMetadataCache.getDataEntityType("tbd_org"));
        // The org is saved so it has a primary key the copy can carry over.
        SaveServiceHelper.save(new DynamicObject[] {org});
        DynamicObject a = new DynamicObject(typeA);
        a.set("number", "N1");
        a.set("org", org);
        a.set("remark", "r");
        DynamicObjectCollection rows = a.getDynamicObjectCollection("e1");
        for (int i = 0; i < 2; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            // The two entry rows get qty 1 and 2, and only the second row gets a sub-entry row.
            row.set("qty", new BigDecimal(i + 1));
            rows.add(row);
        }
        DynamicObject sub = new DynamicObject(rows.get(1).getDynamicObjectCollection("s1").getDynamicObjectType());
        sub.set("note", "n");
        rows.get(1).getDynamicObjectCollection("s1").add(sub);

        // remark is in the skip set, and the map sends the target field code the value of the
        // source field number.
        DynamicObject b = SITBaseDataHelper.transferDynamicObject(a, "tbd_b", Collections.singleton("remark"),
                Collections.singletonMap("code", "number"));
        assertEquals("tbd_b", b.getDataEntityType().getName());
        assertEquals("N1", b.getString("code"));
        assertEquals(org.getPkValue(), b.getDynamicObject("org").getPkValue());
        // The skipped large text field reads back as an empty string, not null.
        assertEquals("", b.getString("remark"));
        DynamicObjectCollection copied = b.getDynamicObjectCollection("e1");
        assertEquals(2, copied.size());
        // The copied rows are numbered 1 and 2 in row order, although no seq was set on the source
        // rows.
        assertEquals(1, copied.get(0).getInt("seq"));
        assertEquals(2, copied.get(1).getInt("seq"));
        assertEquals(0, new BigDecimal(2).compareTo(copied.get(1).getBigDecimal("qty")));
        // Sub-entry rows follow their parent row: the first row gets none and the second gets note
        // n.
        assertTrue(copied.get(0).getDynamicObjectCollection("s1").isEmpty());
        assertEquals("n", copied.get(1).getDynamicObjectCollection("s1").get(0).getString("note"));
    }

    @Test
    void fillsAndCopiesMultiBasedata() {
        DynamicObject[] tags = new DynamicObject[2];
        for (int i = 0; i < 2; i++) {
            tags[i] = new DynamicObject(EntityMetadataCache.getDataEntityType("tbd_tag"));
            tags[i].set("number", "T" + i);
        }
        SaveServiceHelper.save(tags);
        List<Long> ids = Arrays.asList((Long) tags[0].getPkValue(), (Long) tags[1].getPkValue());

        DynamicObject b = new DynamicObject(EntityMetadataCache.getDataEntityType("tbd_b"));
        // The rows are created in the order of the ids, and each fbasedataid is loaded in full, so
        // the second row's number reads T1.
        SITBaseDataHelper.setMulBaseDataFieldValue(b, "tags", ids);
        DynamicObjectCollection rows = b.getDynamicObjectCollection("tags");
        assertEquals(2, rows.size());
        assertEquals("T1", rows.get(1).getDynamicObject("fbasedataid").getString("number"));

        // 复制为新行：引用相同，行对象不同
        DynamicObject other = new DynamicObject(EntityMetadataCache.getDataEntityType("tbd_b"));
        SITBaseDataHelper.copyMulBaseDataField(b, other, "tags");
        DynamicObjectCollection copied = other.getDynamicObjectCollection("tags");
        assertEquals(2, copied.size());
        // Copying makes new row objects, while the referenced id stays the same in fbasedataid_id.
        assertFalse(copied.get(0) == rows.get(0));
        assertEquals(ids.get(0), copied.get(0).get("fbasedataid_id"));

        // The collection is built from the owning entity name, the ids, the field key and the
        // basedata type, in the same order as the ids.
        DynamicObjectCollection built = SITBaseDataHelper.getMulBaseDataDyColl("tbd_b", ids, "tags", "tbd_tag");
        assertEquals(ids.get(1), built.get(1).getDynamicObject("fbasedataid").getPkValue());
    }

    @Test
    void comparesOneFieldByItsType() {
        DynamicObject x = new DynamicObject(typeA.getAllEntities().get("e1"));
        DynamicObject y = new DynamicObject(typeA.getAllEntities().get("e1"));
        x.set("qty", new BigDecimal("1.0"));
        y.set("qty", new BigDecimal("1.00"));
        // BigDecimals are compared by value, so 1.0 and 1.00 are equal while 1.01 differs.
        assertTrue(SITBaseDataHelper.fieldIsEqual(x, y, "qty"));
        y.set("qty", new BigDecimal("1.01"));
        assertFalse(SITBaseDataHelper.fieldIsEqual(x, y, "qty"));

        DynamicObject[] orgs = {new DynamicObject(EntityMetadataCache.getDataEntityType("tbd_org")),
                new DynamicObject(EntityMetadataCache.getDataEntityType("tbd_org"))};
        SaveServiceHelper.save(orgs);
        DynamicObject a1 = new DynamicObject(typeA);
        DynamicObject a2 = new DynamicObject(typeA);
        // The org is set by primary key rather than by object, and the comparison goes by that id.
        a1.set("org", orgs[0].getPkValue());
        a2.set("org", orgs[0].getPkValue());
        assertTrue(SITBaseDataHelper.fieldIsEqual(a1, a2, "org"));
        a2.set("org", orgs[1].getPkValue());
        assertFalse(SITBaseDataHelper.fieldIsEqual(a1, a2, "org"));
        // A set org against a null org is unequal, but two unset orgs compare equal.
        a2.set("org", null);
        assertFalse(SITBaseDataHelper.fieldIsEqual(a1, a2, "org"));
        assertTrue(SITBaseDataHelper.fieldIsEqual(a2, new DynamicObject(typeA), "org"));

        // 任一方为空或缺少该字段
        assertFalse(SITBaseDataHelper.fieldIsEqual(a1, null, "number"));
        assertFalse(SITBaseDataHelper.fieldIsEqual(a1, x, "number"));
    }
}
