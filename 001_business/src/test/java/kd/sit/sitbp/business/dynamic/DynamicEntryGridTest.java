/*
 * Describes grid columns with DynamicEntry builders, then turns each description into a parameter
 * container through ContainerFactory, using one shared EntityMetadata and Features. The containers
 * register runtime properties on an entry type through registProp, and the same list is laid out
 * into one EntryAp grid through createControlAp, in list order. The file also checks the default
 * column widths, and which field types the factory returns no container for.
 */
package kd.sit.sitbp.business.dynamic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.xdb.util.Pair;
import kd.sit.sitbp.business.dynamic.grid.ComboFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.DecimalFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainerBaseHelper;
import kd.sit.sitbp.business.dynamic.grid.TextFieldParamContainer;

/**
 * 用 DynamicEntry 描述动态列、经工厂得到参数容器，再注册属性并构建分录控件
 */
class DynamicEntryGridTest {

    private final EntityMetadata meta = new EntityMetadata();
    /**
     * The same Features object is passed to every container. A registered decimal property must
     * carry its value and be marked db-ignored.
     */
    private final Features features = EntryParamContainerBaseHelper.createInitFeature(true);

    @BeforeAll
    static void declareOrg() {
        BasedataEntityType org = new BasedataEntityType("bos_org");
        EntityMetadataCache.register(org);
    }

    private EntryParamContainer containerOf(DynamicEntry entry) {
        return ContainerFactory.createInstance(meta, features, entry).createEntryParamContainer();
    }

    @Test
    void fourColumnsAreRegisteredOnTheEntryAndLaidOutInOneGrid() {
        DynamicEntry text = DynamicEntry.TextFieldBuilder.createInstance().setMaxLength(100)
                .setKey("remark").setName("备注").build();
        DynamicEntry amount = DynamicEntry.DecimalBuilder.createInstance().setScale(4).setKey("amt").setName("Amount").build();
        DynamicEntry org = DynamicEntry.BaseDataBuilder.createInstance().setBaseEntityId("bos_org")
                .setKey("org").setName("组织").build();
        // setDefValue is reached through a cast to FieldBuilder.
        DynamicEntry combo = ((DynamicEntry.FieldBuilder) DynamicEntry.ComboBuilder.createInstance().setKey("level")
                .setName("级别")).setDefValue("A").build();

        List<EntryParamContainer> columns = new ArrayList<>();
        columns.add(containerOf(text));
        columns.add(containerOf(amount));
        columns.add(containerOf(org));
        // 工厂没有下拉类型，下拉列由调用方按描述自建容器
        ComboFieldParamContainer comboContainer = new ComboFieldParamContainer();
        comboContainer.setKey(combo.getKey());
        comboContainer.setName(combo.getName());
        comboContainer.setDefValue((String) combo.getDefValue());
        // Each pair is a value and its caption. The grid later shows "乙" as the caption of the
        // second item.
        comboContainer.addItems(new Pair<>("A", "甲"), new Pair<>("B", "乙"));
        columns.add(comboContainer);

        EntryType entry = new MainEntityType("sit_dyngrid").addEntry("entryentity");
        // One property is registered per column, plus an org_id companion for the basedata column.
        // The combo column keeps its display name.
        EntryParamContainerBaseHelper.registProp(columns, entry);

        assertEquals(100, ((TextProp) entry.getProperty("remark")).getMaxLenth());
        DecimalProp amt = (DecimalProp) entry.getProperty("amt");
        assertEquals(4, amt.getScale());
        assertTrue(amt.isDbIgnore());
        assertEquals(features.getValue(), amt.getFeatures());
        assertEquals("bos_org", ((BasedataProp) entry.getProperty("org")).getBaseEntityId());
        assertInstanceOf(LongProp.class, entry.getProperty("org_id"));
        assertInstanceOf(ComboProp.class, entry.getProperty("level"));
        assertEquals("级别", entry.getProperty("level").getDisplayName().getLocaleValue());

        // The grid key is "entryentity", and its four items follow the order of the containers
        // list.
        EntryAp grid = EntryParamContainerBaseHelper.createControlAp(columns);
        assertEquals("entryentity", grid.getKey());
        assertEquals(4, grid.getItems().size());
        assertEquals(100, ((TextField) ((EntryFieldAp) grid.getItems().get(0)).getField()).getMaxLength());
        assertEquals(4, ((DecimalField) ((EntryFieldAp) grid.getItems().get(1)).getField()).getScale());
        assertEquals("bos_org", ((BasedataField) ((EntryFieldAp) grid.getItems().get(2)).getField()).getBaseEntityNumber());
        ComboField comboField = (ComboField) ((EntryFieldAp) grid.getItems().get(3)).getField();
        assertEquals("A", comboField.getDefValue());
        assertEquals("乙", comboField.getItems().get(1).getCaption().getLocaleValue());
    }

    @Test
    void widthFollowsTheNameUnlessGiven() {
        // With no name the width is 120px. A six-character name gives 140px, a seven-character
        // name gives 112px, and an explicit width is always used as given.
        assertEquals("120px", DynamicEntry.TextFieldBuilder.createInstance().setKey("a").build().getWidth());
        assertEquals("140px", DynamicEntry.TextFieldBuilder.createInstance().setName("六个字的名称").build().getWidth());
        assertEquals("112px", DynamicEntry.TextFieldBuilder.createInstance().setName("七个字的列名称").build().getWidth());
        assertEquals("90px", DynamicEntry.TextFieldBuilder.createInstance().setWidth("90px").setName("x").build().getWidth());
    }

    @Test
    void factoryPicksTheContainerByFieldType() {
        // An amount description gets a DecimalFieldParamContainer with a default scale of 2.
        DynamicEntry amount = DynamicEntry.AmountBuilder.createInstance().setCurrencyFieldId("currency").setKey("amt").build();
        assertEquals(DynamicEntry.FieldTypeEnum.AMOUNT, amount.getFieldType());
        DecimalFieldParamContainer decimal = (DecimalFieldParamContainer) containerOf(amount);
        assertEquals(2, decimal.getScale());

        // A builder with no type set gives a text container with a default max length of 50.
        assertEquals(50, ((TextFieldParamContainer) containerOf(DynamicEntry.FieldBuilder.createInstance().build())).getMaxLength());

        // 分组描述、日期时间、无类型：工厂不产出容器
        assertNull(containerOf(DynamicEntry.TextFieldBuilder.createInstance().setGroupContainer(true).setKey("g").build()));
        assertNull(containerOf(DynamicEntry.DateTimeBuilder.createInstance().setKey("d").build()));
        assertNull(containerOf(DynamicEntry.TextFieldBuilder.createInstance().setFieldType(null).setKey("n").build()));
    }
}
