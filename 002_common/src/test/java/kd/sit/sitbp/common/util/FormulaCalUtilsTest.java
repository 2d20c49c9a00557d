/*
 * Tests FormulaCalUtils, which types a bill field path for the formula editor and builds filters
 * for the base data a user may choose. declare registers an org type, a division type, a tax unit
 * type that refers to a division, and a bill that refers to org and tax unit. It then saves three
 * orgs, one division and two tax units, grants user 501 two orgs and registers a data permission
 * service. The second test switches the current user and loads whatever each returned filter
 * selects.
 */
package kd.sit.sitbp.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.enums.CalItemTypeEnum;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.common.model.DimValueResult;
import kd.sit.sitbp.common.entity.TaxCalItemEntity;

class FormulaCalUtilsTest {

    /**
     * The same app value is given to the grant in declare and to getCalDataType, which ties the
     * two together.
     */
    private static final String ITC = "17/+CT1QBPNP";

    /** hrcs 的数据权限微服务：按维度返回授权的值 */
    public static class DimPermissionService {
        /**
         * Registered under hrmp and hrcs as the data permission service, it gives user 501 only
         * the first tax unit for the taxunit dimension and gives every other call an empty result;
         * userId must not be null, since the comparison unboxes it.
         */
        public DimValueResult getEntityDimValue(Long userId, String appId, String entity, String permItem, String dim) {
            DimValueResult result = new DimValueResult();
            if (userId == 501L && "taxunit".equals(dim)) {
                result.getDimValueIds().add(String.valueOf(taxUnitIds[0]));
            }
            return result;
        }
    }

    private static long[] orgIds;
    private static long[] taxUnitIds;

    @BeforeAll
    static void declare() {
        BasedataEntityType org = basedata("bos_org");
        org.addProp("country", new LongProp());
        EntityMetadataCache.register(org);
        BasedataEntityType division = new BasedataEntityType("fcu_admindivision");
        division.addProp("country", new LongProp());
        EntityMetadataCache.register(division);
        BasedataEntityType taxUnit = basedata("hbss_taxunit");
        taxUnit.addProp("admindivision", new BasedataProp()).setBaseEntityId("fcu_admindivision");
        EntityMetadataCache.register(taxUnit);
        MainEntityType bill = new MainEntityType("fcu_bill");
        bill.addProp("amt", new DecimalProp()).setScale(2);
        bill.addProp("org", new BasedataProp()).setBaseEntityId("bos_org");
        bill.addProp("taxunit", new BasedataProp()).setBaseEntityId("hbss_taxunit");
        bill.addProp("remark", new TextProp()).setMaxLenth(50);
        bill.addProp("billstatus", new ComboProp());
        EntityMetadataCache.register(bill);

        // The first two orgs are in country 86 and the third is in country 1; the tax units have
        // no country field and reach country 86 through the saved division.
        orgIds = new long[]{save(org, 86L, null), save(org, 86L, null), save(org, 1L, null)};
        DynamicObject china = new DynamicObject(division);
        china.set("country", 86L);
        SaveServiceHelper.save(new DynamicObject[]{china});
        taxUnitIds = new long[]{save(taxUnit, null, china), save(taxUnit, null, china)};
        PermissionServiceHelper.grant(501L, ITC, "itc_taxfile", "47156aff000000ac", orgIds[0], orgIds[2]);
        DispatchServiceHelper.registerService("hrmp", "hrcs", "IHRCSBizDataPermissionService", new DimPermissionService());
    }

    private static BasedataEntityType basedata(String name) {
        BasedataEntityType type = new BasedataEntityType(name);
        type.addProp("name", new MuliLangTextProp());
        type.addProp("status", new TextProp());
        type.addProp("enable", new TextProp());
        return type;
    }

    /**
     * Every record gets the same status and enable values, so only country, division and grants
     * tell them apart; a null country means the division is set instead.
     */
    private static long save(BasedataEntityType type, Long country, DynamicObject division) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("status", "C");
        obj.set("enable", "1");
        if (country != null) {
            obj.set("country", country);
        } else {
            obj.set("admindivision", division);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }

    /**
     * Loads the records a filter array selects, so the assertions check real results rather than
     * the filter's form.
     */
    private static Set<Long> idsOf(String entity, QFilter[] filters) {
        return Stream.of(BusinessDataServiceHelper.load(entity, "id", filters))
                .map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void describesAFieldPathForTheFormulaEditor() {
        CalItemVO amount = FormulaCalUtils.getCalItemVO("fcu_bill", "amt", new HashMap<>());
        assertEquals(DataTypeEnum.NUM, amount.getDataType());
        // Scale 2 and length 50 come straight from setScale and setMaxLenth in declare.
        assertEquals(2, amount.getScale());
        CalItemVO orgName = FormulaCalUtils.getCalItemVO("fcu_bill", "org.name", new HashMap<>());
        assertEquals(DataTypeEnum.BASE, orgName.getDataType());
        CalItemVO remark = FormulaCalUtils.getCalItemVO("fcu_bill", "remark", new HashMap<>());
        assertEquals(DataTypeEnum.TEXT, remark.getDataType());
        assertEquals(50, remark.getDataLength());
        // 非基础资料字段不能再向下取属性
        assertNull(FormulaCalUtils.getCalItemVO("fcu_bill", "remark.x", new HashMap<>()).getDataType());

        // A combo field is classed as ENUM and reports its entity and field unchanged.
        TaxCalItemEntity combo = FormulaCalUtils.getCalDataType("fcu_bill", "billstatus", 86L, ITC);
        assertEquals(CalItemTypeEnum.ENUM, combo.getItemType());
        assertEquals("fcu_bill", combo.getEntityNumber());
        assertEquals("billstatus", combo.getPropertyField());
    }

    @Test
    void selectsTheBaseDataOfTheCountryThatTheUserMaySee() {
        RequestContext.get().setCurrUserId(501L);
        TaxCalItemEntity orgName = FormulaCalUtils.getCalDataType("fcu_bill", "org.name", 86L, ITC);
        assertEquals(CalItemTypeEnum.BASE_DATA, orgName.getItemType());
        assertEquals("bos_org", orgName.getEntityNumber());
        assertEquals("name", orgName.getPropertyField());
        assertEquals(DataTypeEnum.BASE, orgName.getCalItemVO().getDataType());
        // orgIds[1] is in country 86 but not granted, and orgIds[2] is granted but in country 1,
        // so only orgIds[0] passes both.
        assertEquals(new HashSet<>(Arrays.asList(orgIds[0])), idsOf("bos_org", orgName.getqFilters()));

        TaxCalItemEntity taxUnit = FormulaCalUtils.getCalDataType("fcu_bill", "taxunit.name", 86L, ITC);
        // Both tax units lie in country 86, but the permission service grants only the first, so
        // only it is selected.
        assertEquals(new HashSet<>(Arrays.asList(taxUnitIds[0])), idsOf("hbss_taxunit", taxUnit.getqFilters()));

        // 没有任何授权：过滤为 id = 0
        RequestContext.get().setCurrUserId(502L);
        TaxCalItemEntity none = FormulaCalUtils.getCalDataType("fcu_bill", "org.name", 86L, ITC);
        assertEquals(new HashSet<>(), idsOf("bos_org", none.getqFilters()));
        // getTaxUnitSetByPermItem is likewise empty for a user with no grant.
        assertEquals(new HashSet<>(), FormulaCalUtils.getTaxUnitSetByPermItem(ITC));

        // 只在另一个应用授权的用户：按所给应用取组织
        PermissionServiceHelper.grant(503L, "other", "itc_taxfile", "47156aff000000ac", orgIds[1]);
        RequestContext.get().setCurrUserId(503L);
        TaxCalItemEntity other = FormulaCalUtils.getCalDataType("fcu_bill", "org.name", 86L, "other");
        // orgIds[1] is granted only under other, so the filter follows the app passed in.
        assertEquals(new HashSet<>(Arrays.asList(orgIds[1])), idsOf("bos_org", other.getqFilters()));
    }
}
