/*
 * Checks each field parameter container directly. It verifies the runtime property class it
 * registers on an entry type, and the design-time field class it wraps in a SITEntryFieldAp, with
 * must-input carried to both. It also covers how groups and field containers nest their columns,
 * the frozen-column marker, looking up a field id in metadata, and what the helpers do with empty
 * or null input. Basedata containers need their base entities registered in EntityMetadataCache
 * first, which happens once for the class.
 */
package kd.sit.sitbp.business.dynamic.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldContainerAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.sit.sitbp.business.dynamic.field.SITAmountField;
import kd.sit.sitbp.business.dynamic.field.SITEntryFieldAp;

/**
 * 各类字段容器注册的运行时属性与设计时字段、分组/容器布局及辅助方法的边界
 */
class EntryParamContainerBaseHelperTest {

    @BeforeAll
    static void declareBasedata() {
        // bd_currency must exist because a currency container points at it by default.
        EntityMetadataCache.register(new BasedataEntityType("bos_org"));
        EntityMetadataCache.register(new BasedataEntityType("bd_currency"));
    }

    /**
     * Key and name are set to the same string, so assertion messages can use the key.
     */
    private static <T extends FieldParamContainer> T named(T container, String key) {
        container.setKey(key);
        container.setName(key);
        return container;
    }

    @Test
    void eachContainerRegistersItsPropertyAndMakesItsField() {
        BasedataFieldParamContainer org = named(new BasedataFieldParamContainer(), "org");
        org.setBaseEntityId("bos_org");
        MulBasedataFieldParamContainer orgs = named(new MulBasedataFieldParamContainer(), "orgs");
        orgs.setBaseEntityId("bos_org");
        AmountFieldParamContainer amount = named(new AmountFieldParamContainer(), "amount");
        // Given in mixed case here, but the editor reports it in lower case ("currency").
        amount.setCurrencyFieldId("Currency");
        amount.setPrecision(18);
        amount.setScale(4);
        DateRangeParamContainer range = named(new DateRangeParamContainer(), "period");
        range.setStartDateFieldKey("startdate");
        range.setEndDateFieldKey("enddate");
        DateTimeParamContainer time = named(new DateTimeParamContainer(), "time");
        time.setMinDate("2024-01-01 00:00:00");
        // An unparsable max date still lets the container register its property and build its
        // field.
        time.setMaxDate("not a date");

        // Each row holds a container, the property class it must register, and the field class its
        // grid item must wrap. Text and text area both register TextProp, and the date range
        // registers a DateTimeProp.
        Object[][] cases = {
            {named(new TextFieldParamContainer(), "t"), TextProp.class, TextField.class},
            {named(new TextAreaFieldParamContainer(), "ta"), TextProp.class, TextAreaField.class},
            {named(new LargeTextFieldParamContainer(), "lt"), LargeTextProp.class, LargeTextField.class},
            {named(new DecimalFieldParamContainer(), "d"), DecimalProp.class, DecimalField.class},
            {named(new IntegerFieldParamContainer(), "i"), IntegerProp.class, IntegerField.class},
            {amount, AmountProp.class, SITAmountField.class},
            {org, BasedataProp.class, BasedataField.class},
            {named(new CurrencyFieldParamContainer(), "cur"), CurrencyProp.class, CurrencyField.class},
            {orgs, MulBasedataProp.class, MulBasedataField.class},
            {named(new ComboFieldParamContainer(), "c"), ComboProp.class, ComboField.class},
            {time, DateTimeProp.class, DateTimeField.class},
            {named(new DateParamContainer(), "day"), DateProp.class, DateField.class},
            {range, DateTimeProp.class, DateRangeField.class},
        };
        EntityType entry = new MainEntityType("sit_allcols").addEntry("entryentity");
        for (Object[] c : cases) {
            FieldParamContainer container = (FieldParamContainer) c[0];
            // Must-input is set before registration, so it must appear on the registered property
            // and on the created field.
            container.setMustInput(true);
            container.registerProp(entry);
            String key = container.getKey();
            assertInstanceOf((Class<?>) c[1], entry.getProperty(key), key);
            assertTrue(entry.getProperty(key).isMustInput(), key);
            EntryFieldAp ap = container.createEntryFieldAp();
            assertInstanceOf(SITEntryFieldAp.class, ap);
            assertSame(c[2], ap.getField().getClass(), key);
            assertEquals(key, ap.getField().getKey());
            assertTrue(ap.getField().isMustInput());
        }
        // 基础资料带 id 伴随属性，币别默认 bd_currency
        assertInstanceOf(LongProp.class, entry.getProperty("org_id"));
        assertEquals("bd_currency", ((CurrencyProp) entry.getProperty("cur")).getBaseEntityId());
        // 只给了标识的多选基础资料：行类型含 fbasedataid_id 与 fbasedataid
        DynamicObjectType rowType = ((MulBasedataProp) entry.getProperty("orgs")).getDynamicCollectionItemPropertyType();
        assertInstanceOf(LongProp.class, rowType.getProperty("fbasedataid_id"));
        assertEquals("bos_org", ((BasedataProp) rowType.getProperty("fbasedataid")).getBaseEntityId());
        // 日期范围另注册起止两个日期属性
        assertInstanceOf(DateProp.class, entry.getProperty("startdate"));
        assertInstanceOf(DateProp.class, entry.getProperty("enddate"));
        // 金额编辑器指向币别字段（小写），带精度与小数位
        Map<String, Object> editor = amount.createEntryFieldAp().getField().createEditor();
        // In the editor map, "sf" is the currency field, "nt" the amount field key, "pc" the
        // precision and "sc" the scale.
        assertEquals("currency", editor.get("sf"));
        assertEquals("amount", editor.get("nt"));
        assertEquals(18, editor.get("pc"));
        assertEquals(4, editor.get("sc"));
    }

    @Test
    void aKeyAlreadyInTheEntityTypeIsNotRegisteredAgain() {
        EntityType entry = new MainEntityType("sit_exists").addEntry("entryentity");
        TextProp existing = entry.addProp("amt", new TextProp());
        // A key that already exists keeps its property. The decimal container does not replace the
        // existing TextProp.
        EntryParamContainerBaseHelper.registProp(Collections.singletonList(named(new DecimalFieldParamContainer(), "amt")), entry);
        assertSame(existing, entry.getProperty("amt"));
    }

    @Test
    void groupsAndFieldContainersNestTheirColumns() {
        DecimalFieldParamContainer amt = named(new DecimalFieldParamContainer(), "amt");
        BasedataFieldParamContainer org = named(new BasedataFieldParamContainer(), "org");
        org.setBaseEntityId("bos_org");
        // The third argument makes the group hidden. The inner group, created with true, renders
        // hidden: true.
        GroupParamContainer group = EntryParamContainerBaseHelper.createGroupParamContainer("g", "分组", false);
        GroupParamContainer inner = EntryParamContainerBaseHelper.createGroupParamContainer("g2", "子组", true);
        assertTrue(group.addChild(amt));
        assertTrue(group.addChild(inner));
        assertTrue(inner.addChild(org));
        // A group will not take a field container as a child, and a field container will not take
        // a group.
        assertFalse(group.addChild(new FieldContainerParamContainer()));

        List<EntryParamContainer> all = new ArrayList<>();
        // A null parent adds the container to the top-level list, and a null child adds nothing.
        // So the list holds only the group, which still has its two children.
        EntryParamContainerBaseHelper.addChild(all, null, group);
        EntryParamContainerBaseHelper.addChild(all, group, null);
        assertEquals(Collections.singletonList(group), all);
        assertEquals(2, group.getChild().size());

        EntityType entry = new MainEntityType("sit_group").addEntry("entryentity");
        // registProp walks into nested groups, so columns two levels down are registered as well.
        EntryParamContainerBaseHelper.registProp(all, entry);
        assertInstanceOf(DecimalProp.class, entry.getProperty("amt"));
        assertInstanceOf(BasedataProp.class, entry.getProperty("org"));

        EntryAp grid = EntryParamContainerBaseHelper.createControlAp(all);
        EntryFieldGroupAp groupAp = (EntryFieldGroupAp) grid.getItems().get(0);
        assertEquals("g", groupAp.getKey());
        // A decimal column nested in a group renders with width "200".
        assertEquals("200", groupAp.getItems().get(0).createControl().get("width"));
        EntryFieldGroupAp innerAp = (EntryFieldGroupAp) groupAp.getItems().get(1);
        assertEquals(true, innerAp.createControl().get("hidden"));
        assertEquals("org", innerAp.getItems().get(0).getKey());

        FieldContainerParamContainer box = new FieldContainerParamContainer();
        box.setKey("box");
        FieldContainerParamContainer subBox = new FieldContainerParamContainer();
        subBox.setKey("subbox");
        assertTrue(box.addChild(subBox));
        assertTrue(subBox.addChild(named(new TextFieldParamContainer(), "t")));
        assertFalse(box.addChild(group));
        // The given panel is filled in list order. A field container becomes an
        // EntryFieldContainerAp holding its own nested items.
        FlexPanelAp panel = EntryParamContainerBaseHelper.createControlAp(new FlexPanelAp(), Arrays.asList(box, amt));
        EntryFieldContainerAp boxAp = (EntryFieldContainerAp) panel.getItems().get(0);
        assertEquals("t", ((EntryFieldContainerAp) boxAp.getItems().get(0)).getItems().get(0).getKey());
        assertEquals("amt", panel.getItems().get(1).getKey());
    }

    @Test
    void aFrozenColumnIsMarkedFixed() {
        DecimalFieldParamContainer amt = named(new DecimalFieldParamContainer(), "amt");
        amt.setFixed(true);
        // Only a column set as fixed has isFixed true in its column map. Otherwise the key is
        // absent.
        Map<?, ?> column = (Map<?, ?>) amt.createEntryFieldAp().createColumns().get(0);
        assertEquals(true, column.get("isFixed"));
        Map<?, ?> plain = (Map<?, ?>) named(new DecimalFieldParamContainer(), "x").createEntryFieldAp().createColumns().get(0);
        assertNull(plain.get("isFixed"));
    }

    @Test
    void fieldIdIsLookedUpInTheMetadata() {
        EntityMetadata meta = new EntityMetadata();
        Field<?> field = new TextField();
        field.setKey("remark");
        field.setId("2+ABC");
        meta.getItems().add(field);
        // The id of the field whose key matches is returned. An unknown key or null metadata gives
        // an empty string.
        assertEquals("2+ABC", EntryParamContainerBaseHelper.getFieldIdFromMeta(meta, "remark"));
        assertEquals("", EntryParamContainerBaseHelper.getFieldIdFromMeta(meta, "other"));
        assertEquals("", EntryParamContainerBaseHelper.getFieldIdFromMeta(null, "remark"));
    }

    @Test
    void emptyInputsDoNothing() {
        EntityType entry = new MainEntityType("sit_empty").addEntry("entryentity");
        int before = entry.getProperties().size();
        EntryParamContainerBaseHelper.registProp(Collections.emptyList(), entry);
        assertEquals(before, entry.getProperties().size());
        // A null list gives no grid. An empty list returns the given panel unchanged, and an empty
        // entry key falls back to "entryentity".
        assertNull(EntryParamContainerBaseHelper.createControlAp((List<EntryParamContainer>) null));
        FlexPanelAp panel = new FlexPanelAp();
        assertSame(panel, EntryParamContainerBaseHelper.createControlAp(panel, Collections.emptyList()));
        assertEquals("entryentity", EntryParamContainerBaseHelper.createEntryContainer("").getKey());
    }
}
