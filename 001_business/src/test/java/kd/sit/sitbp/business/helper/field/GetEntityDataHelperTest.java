/*
 * The tests run against an in-memory store that setUp rebuilds before each test. It registers an
 * organisation basedata type and a person main type with text, integer, decimal, boolean, date,
 * basedata, multi-basedata and entry fields, then saves one organisation with id 5 and two people
 * who refer to it. getEntityData takes a comma-separated field list, a QFilter and an optional
 * order string. filterInvalidProperties is checked directly for how it orders field keys, marks
 * them valid or invalid, and types them.
 */
package kd.sit.sitbp.business.helper.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

/**
 * 按字段清单查询实体数据为类型化的映射，含分录行
 */
class GetEntityDataHelperTest {

    private static final String PERSON = "t7_person";

    private MainEntityType personType;
    /**
     * A fixed Date shared by the saved rows and the assertions, so the birthday can be compared by
     * equals.
     */
    private final Date birthday = new Date(0L);

    @BeforeEach
    void setUp() {
        // Clearing the store first means each test sees exactly the one organisation and two
        // people saved below.
        DataStore.clear();
        BasedataEntityType orgType = new BasedataEntityType("t7_porg");
        orgType.addProp("number", new TextProp());
        orgType.addProp("name", new TextProp());
        EntityMetadataCache.register(orgType);
        personType = new MainEntityType(PERSON);
        personType.addProp("number", new TextProp());
        personType.addProp("age", new IntegerProp());
        // A basedata field pointing at the organisation type; requesting "org" returns "org.id",
        // and requesting "org.name" returns the organisation's name.
        personType.addProp("org", new BasedataProp()).setBaseEntityId("t7_porg");
        personType.addProp("salary", new DecimalProp());
        personType.addProp("active", new BooleanProp());
        personType.addProp("birthday", new DateProp());
        // A multi-basedata field; filterInvalidProperties marks "tags" invalid, and a field list
        // with only such keys gives no rows.
        personType.addMulBasedata("tags", "t7_porg");
        EntryType phoneEntry = personType.addEntry("phoneentry");
        phoneEntry.addProp("phone", new TextProp());
        phoneEntry.addProp("phonetype", new BasedataProp()).setBaseEntityId("t7_porg");
        EntityMetadataCache.register(personType);

        DynamicObject org = new DynamicObject(orgType);
        org.set("id", 5L);
        org.set("number", "O5");
        org.set("name", "总部");
        SaveServiceHelper.save(new DynamicObject[]{org});
        // Only P1 gets a phone entry row, which lets the tests check that P2's row map has no
        // "phoneentry" key at all.
        SaveServiceHelper.save(new DynamicObject[]{person("P1", 30, "123"), person("P2", 40, null)});
    }

    private DynamicObject person(String number, int age, String phone) {
        DynamicObject dy = new DynamicObject(personType);
        dy.set("number", number);
        dy.set("age", age);
        dy.set("org", 5L);
        // Saved as "0.00", but the values test expects the very BigDecimal.ZERO instance back.
        dy.set("salary", new BigDecimal("0.00"));
        dy.set("active", true);
        dy.set("birthday", birthday);
        if (phone != null) {
            // The row is built from the collection's own row type, so it carries the phone and
            // phonetype fields of the entry.
            DynamicObject row = new DynamicObject(dy.getDynamicObjectCollection("phoneentry").getDynamicObjectType());
            row.set("phone", phone);
            row.set("phonetype", 5L);
            dy.getDynamicObjectCollection("phoneentry").add(row);
        }
        return dy;
    }

    @Test
    void entityDataAsTypedMapsWithEntryRows() {
        List<Map<String, Object>> data = GetEntityDataHelper.getEntityData(PERSON,
                "number, age,org,phoneentry.phone,bogus", new QFilter("number", "=", "P1"), null);

        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("number", "P1");
        expected.put("age", 30);
        expected.put("org.id", 5L);
        expected.put("phoneentry", Collections.singletonList(Collections.singletonMap("phone", "123")));
        assertEquals(Collections.singletonList(expected), data);
        // Keys must follow the order of the requested fields, with plain "org" turned into
        // "org.id".
        assertEquals(Arrays.asList("number", "age", "org.id", "phoneentry"), Arrays.asList(data.get(0).keySet().toArray()));
    }

    @Test
    void valuesFollowTheFieldTypeAndRowsTheOrder() {
        List<Map<String, Object>> data = GetEntityDataHelper.getEntityData(PERSON,
                "number,salary,active,birthday,org.name,phoneentry.phonetype", new QFilter("id", ">", 0), "number desc");

        assertEquals(Arrays.asList("P2", "P1"), data.stream().map(row -> row.get("number")).collect(Collectors.toList()));
        Map<String, Object> p1 = data.get(1);
        assertSame(BigDecimal.ZERO, p1.get("salary"));
        assertEquals(Boolean.TRUE, p1.get("active"));
        assertEquals(birthday, p1.get("birthday"));
        assertEquals("总部", p1.get("org.name"));
        // A basedata field inside an entry is keyed by its sub-field plus ".id" in each entry row
        // map.
        assertEquals(Collections.singletonList(Collections.singletonMap("phonetype.id", 5L)), p1.get("phoneentry"));
        assertFalse(data.get(0).containsKey("phoneentry"));
    }

    @Test
    void invalidFieldsFilterOrNoRowsGiveNothing() {
        QFilter all = new QFilter("id", ">", 0);
        // A null filter gives no rows rather than all rows, as do a blank field list, a list of
        // only invalid fields and a filter that matches nothing.
        assertTrue(GetEntityDataHelper.getEntityData(PERSON, "number", null, null).isEmpty());
        assertTrue(GetEntityDataHelper.getEntityData(PERSON, " ", all, null).isEmpty());
        assertTrue(GetEntityDataHelper.getEntityData(PERSON, "tags,phoneentry,bogus,org.bogus", all, null).isEmpty());
        assertTrue(GetEntityDataHelper.getEntityData(PERSON, "number", new QFilter("number", "=", "P9"), null).isEmpty());
    }

    @Test
    void fieldKeysAreSortedAndCheckedAgainstTheType() {
        List<FieldPropertyDTO> dtos = SpecialFieldTypeHelper.filterInvalidProperties(personType,
                new HashSet<>(Arrays.asList("tags", "org.name", "nosuch", "phoneentry", "age", "org")));

        // The DTOs come back sorted by source key, including the invalid ones.
        assertEquals(Arrays.asList("age", "nosuch", "org", "org.name", "phoneentry", "tags"),
                dtos.stream().map(FieldPropertyDTO::getSrcFieldKey).collect(Collectors.toList()));
        // Valid here: age, org and org.name. Invalid: an unknown key, a whole entry and a
        // multi-basedata field.
        assertEquals(Arrays.asList(true, false, true, true, false, false),
                dtos.stream().map(FieldPropertyDTO::isValidField).collect(Collectors.toList()));
        assertEquals(DataTypeEnum.INTEGER, dtos.get(0).getDataType());
        // Plain basedata is queried through its id, typed LONG; "org.name" is flagged as a
        // base-type field and typed STRING.
        assertEquals("org.id", dtos.get(2).getFieldKey());
        assertEquals(DataTypeEnum.LONG, dtos.get(2).getDataType());
        assertTrue(dtos.get(3).isBaseType());
        assertEquals(DataTypeEnum.STRING, dtos.get(3).getDataType());
    }
}
