/*
 * Tests for SITPermissionServiceHelper covering function-permission checks, lookup of permission
 * items and pages by number, confirm prompts when a parent page cancelled rights, and scope
 * queries for employee groups, tax units, data rules, organisations and companies. setUp resets
 * the permission stub, makes user 1 current, registers three dispatch services and grants user 1
 * item 4715 of entity e in app A on org 3. The dispatch services read the dims, dataRule and
 * adminOrgs fields, so each test steers the helper's answers by changing those fields before
 * calling it.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

class SITPermissionServiceHelperTest {

    // 权限维度服务的答复：维度编码 -> 结果
    private final Map<String, DimValueResult> dims = new HashMap<>();
    /**
     * Answer of the data-rule service; stays null until buildsDataRuleAndOrgFilters sets it.
     */
    private QFilter dataRule;
    /**
     * Admin-org answer; its permitted ids and its "all orgs" flag are set inside
     * findsCompaniesOfPermittedAdminOrgs.
     */
    private final AuthorizedOrgResult adminOrgs = new AuthorizedOrgResult();

    /**
     * Non-static inner class so that it reads this test instance's dims and adminOrgs; registered
     * as hrcs IHRCSBizDataPermissionService and keyed only by the dimension code.
     */
    public class DimService {
        public DimValueResult getEntityDimValue(Long userId, String appId, String entity, String permItem, String dim) {
            return dims.get(dim);
        }

        public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entity, String permItem, String propKey) {
            return adminOrgs;
        }
    }

    /**
     * Returns the dataRule field for any user, app, entity or item.
     */
    public class DataRuleService {
        public QFilter getDataRule(Long userId, String appId, String entity, String permItem, Map<?, ?> params) {
            return dataRule;
        }
    }

    /**
     * Stateless, so it can be static: app "itc" has employee groups 11 and 13, any other app has
     * none.
     */
    public static class EmpGroupService {
        public List<Long> getEmpgroupByAppNumber(String appNumber) {
            return "itc".equals(appNumber) ? Arrays.asList(11L, 13L) : Collections.emptyList();
        }
    }

    @BeforeEach
    void setUp() {
        DataStore.clear();
        PermissionServiceHelper.reset();
        RequestContext.get().setCurrUserId(1L);
        DispatchServiceHelper.registerService("hrmp", "hrcs", "IHRCSBizDataPermissionService", new DimService());
        DispatchServiceHelper.registerService("hrmp", "hrcs", "IHRCSDataPermissionService", new DataRuleService());
        DispatchServiceHelper.registerService("hrmp", "hbss", "IHBSSService", new EmpGroupService());
        // The one grant every test starts from: user 1, app A, entity e, item 4715, org 3.
        PermissionServiceHelper.grant(1L, "A", "e", "4715", 3L);
    }

    @Test
    void checksPermissionsOfUser() {
        assertTrue(SITPermissionServiceHelper.hasPerm(1L, "A", "e", "4715"));
        // Item 4716 was never granted, and org 4 at 367 is not the granted org 3.
        assertFalse(SITPermissionServiceHelper.hasPerm(1L, "A", "e", "4716"));
        assertTrue(SITPermissionServiceHelper.hasPermission(1L, 3L, "A", "e", "4715"));
        assertFalse(SITPermissionServiceHelper.hasOrgPermission(4L, "A", "e", "4715"));
        assertTrue(SITPermissionServiceHelper.hasViewPermission("A", "e"));
        assertFalse(SITPermissionServiceHelper.isSuperUser());
        // An empty operation name gives the generic text; a non-empty one is inserted in brackets.
        assertEquals("无操作权限，请联系管理员！", SITPermissionServiceHelper.getNoPermTips(""));
        assertEquals("无[审核]操作权限，请联系管理员！", SITPermissionServiceHelper.getNoPermTips("审核"));

        // 超级用户拥有全部权限与全部组织
        PermissionServiceHelper.setSuperUser(1L, true);
        assertTrue(SITPermissionServiceHelper.isSuperUser());
        // As super user, item 4716 on org 4 passes although neither was granted.
        assertTrue(SITPermissionServiceHelper.hasOrgPermission(4L, "A", "e", "4716"));
    }

    @Test
    void resolvesPermissionItemNumberAndPageApp() {
        MainEntityType formMeta = declare("bos_formmeta", "number", "bizappid");
        MainEntityType unitRel = declare("bos_devportal_unitrelform", "form", "bizapp");
        MainEntityType permItem = declare("perm_permitem", "number");
        // bizappid is empty, so the page's app is found through the unit-relation row linking this
        // form id to app A.
        DynamicObject form = save(formMeta, "number", "e", "bizappid", "");
        save(unitRel, "form", form.getString("id"), "bizapp", "A");
        DynamicObject item = save(permItem, "number", "view");
        // Grants by the generated id of item "view", so checks by number must first turn "view"
        // into that id.
        PermissionServiceHelper.grant(1L, "A", "e", item.getString("id"), 3L);

        // The overload without an app id resolves app A from the page before checking.
        assertTrue(SITPermissionServiceHelper.hasPermByPermItemNum(1L, "e", "view"));
        // User 2 has no grant at all.
        assertFalse(SITPermissionServiceHelper.hasPermByPermItemNum(2L, "A", "e", "view"));
        // Unknown item numbers and unknown pages fail with messages that start with the number
        // given.
        assertEquals("nope权限项不存在！", assertThrows(KDBizException.class,
                () -> SITPermissionServiceHelper.hasPermByPermItemNum(1L, "e", "nope")).getMessage());
        assertEquals("f页面不存在！", assertThrows(KDBizException.class,
                () -> SITPermissionServiceHelper.hasPerm(1L, "f", "4715")).getMessage());
    }

    @Test
    void showsConfirmWhenRightsWereCancelled() {
        FormShowParameter parent = new FormShowParameter();
        parent.setCancelDataRight(true);
        // The parent page is found in the session under its page id.
        SessionManager.getCurrent().put("parent-page", parent);
        FormView view = new FormView("child-page");
        // With no parent page id the child cannot see the parent's flag, so no confirm is shown.
        assertFalse(SITPermissionServiceHelper.checkCancelDataAndFunctionRight(view, true));

        view.getFormShowParameter().setParentPageId("parent-page");
        // The parent's cancelDataRight flag is copied onto the child and a confirm is added whose
        // element [1] is the callback key.
        assertTrue(SITPermissionServiceHelper.checkCancelDataRight(view));
        assertTrue(view.getFormShowParameter().isCancelDataRight());
        assertEquals("common_data_right_changed", view.getConfirms().get(0)[1]);

        FormView other = new FormView("other-page");
        // Cancelled function rights produce a confirm whose text quotes the form caption; a null
        // view returns false at 415.
        other.getFormShowParameter().setCancelRight(1);
        other.getFormShowParameter().getFormConfig().setCaption(new LocaleString("个税档案"));
        assertTrue(SITPermissionServiceHelper.checkCancelDataAndFunctionRight(other, true));
        assertEquals("\"个税档案\"功能权限已变更，请重新打开页面。", other.getConfirms().get(0)[0]);
        assertFalse(SITPermissionServiceHelper.checkCancelFunctionRight(null, true));
    }

    @Test
    void computesDimensionScopes() {
        // No dimension answer yields an empty set, not null.
        assertEquals(new HashSet<>(), SITPermissionServiceHelper.getEmpgrpSetByPermItem("A", "e"));
        DimValueResult empGroups = new DimValueResult();
        // " 12" has a leading space and still parses to 12.
        empGroups.setDimValueIds(new HashSet<>(Arrays.asList("11", " 12")));
        dims.put("empgroup", empGroups);
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), SITPermissionServiceHelper.getEmpgrpSetByPermItem("A", "e"));
        // The app-restricted version intersects {11, 12} with itc's groups {11, 13}, giving {11};
        // app hcsi has no groups, so the result is null.
        assertEquals(Collections.singleton(11L), SITPermissionServiceHelper.getEmpgrpSetByPermItemAndApp("itc", "A", "e"));
        assertNull(SITPermissionServiceHelper.getEmpgrpSetByPermItemAndApp("hcsi", "A", "e"));

        // 维度答复“全部”：不限范围
        DimValueResult all = new DimValueResult();
        all.setAll(true);
        dims.put("empgroup", all);
        dims.put("taxunit", all);
        // Null here means unrestricted, unlike the empty set at 420.
        assertNull(SITPermissionServiceHelper.getEmpgrpSetByPermItem("A", "e"));
        assertNull(SITPermissionServiceHelper.getTaxUnitSetByPermItem("A", "e", "4715"));
        // With "all" rights the app-restricted version returns the app's own groups {11, 13}.
        assertEquals(new HashSet<>(Arrays.asList(11L, 13L)),
                SITPermissionServiceHelper.getEmpgrpSetByPermItemAndApp("itc", "A", "e"));
    }

    @Test
    void buildsDataRuleAndOrgFilters() {
        // No grant on 4716 gives null rather than an empty list.
        assertNull(SITPermissionServiceHelper.getAuthorizedDataRuleQFilter(1L, "A", "e", "4716"));
        // The three-argument overload uses the current user; with no rule from the service, the
        // first filter's property is "1".
        assertEquals("1", SITPermissionServiceHelper.getAuthorizedDataRuleQFilter("A", "e", "4715").get(0).getProperty());
        dataRule = new QFilter("status", "=", "C");
        // Once the service returns a rule, the list holds exactly that rule.
        assertEquals(Collections.singletonList(dataRule),
                SITPermissionServiceHelper.getAuthorizedDataRuleQFilter(1L, "A", "e", "4715"));
        PermissionServiceHelper.setSuperUser(2L, true);
        // A super user gets the property "1" filter even for item "x", which was never granted.
        assertEquals("1", SITPermissionServiceHelper.getAuthorizedDataRuleQFilter(2L, "A", "e", "x").get(0).getProperty());

        // 有权组织 [3]：只看到主组织为 3 的基础资料
        BasedataEntityType org = new BasedataEntityType("bd_org");
        EntityMetadataCache.register(org);
        MainEntityType data = declare("bd_data", "number");
        BasedataProp orgProp = new BasedataProp();
        orgProp.setBaseEntityId("bd_org");
        data.addProp("org", orgProp);
        // Declares "org" as the main org, which the org filters below are applied to.
        data.setMainOrg("org");
        save(data, "number", "a", "org", 3L);
        save(data, "number", "b", "org", 4L);
        QFilter orgFilter = SITPermissionServiceHelper.getOrgFilterByOrgPerm("A", "e", "4715", "bd_data");
        DynamicObject[] seen = BusinessDataServiceHelper.load("bd_data", "number", new QFilter[] {orgFilter});
        assertEquals(1, seen.length);
        assertEquals("a", seen[0].getString("number"));
        List<QFilter> baseFilters = SITPermissionServiceHelper.getBaseOrgFilters(
                SITPermissionServiceHelper.getPermOrgs("A", "e", "4715"), "bd_data");
        // The base filters built from the permitted orgs also select only row "a".
        assertEquals(1, BusinessDataServiceHelper.load("bd_data", "number", baseFilters.toArray(new QFilter[0])).length);
        assertEquals(Collections.singletonList(3L), SITPermissionServiceHelper.getUserHasPermOrgs(1L));

        PermissionServiceHelper.grantAll(1L, "A", "e", "4715");
        // Full org rights give a null filter and an empty base filter list, meaning no
        // restriction.
        assertNull(SITPermissionServiceHelper.getOrgFilterByOrgPerm("A", "e", "4715", "bd_data"));
        assertTrue(SITPermissionServiceHelper.getBaseOrgFilters(
                SITPermissionServiceHelper.getAllPermOrgs("A", "e", "4715"), "bd_data").isEmpty());
    }

    @Test
    void findsCompaniesOfPermittedAdminOrgs() {
        MainEntityType adminOrg = declare("hbss_adminorg");
        adminOrg.addProp("company", new LongProp());
        // Companies 21 and 22 belong to real departments; the row with company 0 must never appear
        // in either result.
        DynamicObject dept = save(adminOrg, "company", 21L);
        save(adminOrg, "company", 22L);
        save(adminOrg, "company", 0L);
        adminOrgs.setHasPermOrgs(Collections.singletonList(dept.getLong("id")));
        // Only the permitted department counts, giving {21}.
        assertEquals(Collections.singleton(21L), SITPermissionServiceHelper.getAllCompanyByDpt("A", "e", "4715", "org"));
        // 全部行政组织：所有部门的公司
        adminOrgs.setHasAllOrgPerm(true);
        assertEquals(new HashSet<>(Arrays.asList(21L, 22L)),
                SITPermissionServiceHelper.getAllCompanyByDpt("A", "e", "4715", "org"));
    }

    /**
     * Declares and registers an entity whose named fields are all text properties.
     */
    private static MainEntityType declare(String name, String... textFields) {
        MainEntityType type = new MainEntityType(name);
        for (String field : textFields) {
            type.addProp(field, new TextProp());
        }
        EntityMetadataCache.register(type);
        return type;
    }

    /**
     * Values alternate field name and value; an odd count makes values[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject save(MainEntityType type, Object... values) {
        DynamicObject record = new DynamicObject(type);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }
}
