/*
 * Tests MandatoryHelper.checkMandatoryField, which takes a bill and a list of field keys and
 * returns text naming the empty ones by display name. setUp builds a fresh type on every run with
 * a text, a basedata and a multi-basedata field, and leaves name empty and number filled.
 */
package kd.sit.sitbp.business.helper.mandatory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;

/**
 * 单据头必录字段校验
 */
class MandatoryHelperTest {

    /**
     * The type is kept so that a test can create an org object of the exact type the org property
     * points to.
     */
    private BasedataEntityType orgType;
    private DynamicObject dy;

    @BeforeEach
    void setUp() {
        orgType = new BasedataEntityType("t7_morg");
        MainEntityType type = new MainEntityType("t7_mandatory");
        type.addProp("name", new TextProp()).setDisplayName(new LocaleString("姓名"));
        type.addProp("org", new BasedataProp()).setComplexType(orgType);
        type.getProperty("org").setDisplayName(new LocaleString("组织"));
        type.addMulBasedata("tags", "t7_morg").setDisplayName(new LocaleString("标签"));
        type.addProp("number", new TextProp());
        dy = new DynamicObject(type);
        // An empty string counts as missing, just as the unset org and the empty tags collection
        // do.
        dy.set("name", "");
        dy.set("number", "N1");
    }

    @Test
    void listsEmptyMandatoryFieldsByDisplayName() {
        // number is filled, so it is skipped, and nosuch is not a property, so it is skipped
        // without error.
        String missing = MandatoryHelper.checkMandatoryField(dy, Arrays.asList("name", "org", "tags", "number", "nosuch"))
                .toString();
        // Each missing display name is wrapped in corner quotes and joined with 、, in the order
        // the keys were given.
        assertEquals("“姓名”、“组织”、“标签”", missing);
    }

    @Test
    void filledFieldsAndEmptyListGiveNothing() {
        DynamicObject org = new DynamicObject(orgType);
        org.set("id", 5L);
        dy.set("name", "张三");
        dy.set("org", org);
        // The tag row has to be built from the collection's own row type and have its fbasedataid
        // set before the multi-basedata field counts as filled.
        DynamicObject tag = new DynamicObject(dy.getDynamicObjectCollection("tags").getDynamicObjectType());
        tag.set("fbasedataid", org);
        dy.getDynamicObjectCollection("tags").add(tag);

        assertEquals("", MandatoryHelper.checkMandatoryField(dy, Arrays.asList("name", "org", "tags")).toString());
        // An empty key list gives empty text, not null.
        assertEquals("", MandatoryHelper.checkMandatoryField(dy, Collections.emptyList()).toString());
    }
}
