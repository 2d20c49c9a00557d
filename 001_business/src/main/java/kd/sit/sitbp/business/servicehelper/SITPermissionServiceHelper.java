/*
 * Wraps the platform permission service, form metadata lookups and remote HR permission services
 * to answer three kinds of question for the current or a given user: whether a function permission
 * is held, which organisations or dimension values are in scope, and which query filters restrict
 * data. Most public overloads fill in the current user from RequestContext and delegate to a
 * fuller overload, which holds the logic. Dimension lookups pass through getDimValueResult and
 * then getSetFromDimValue, where null means unrestricted and an empty set means nothing permitted.
 * The form-view checks show a confirm dialog when a page's rights were withdrawn and report that
 * by returning true.
 */
package kd.sit.sitbp.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;
import kd.sit.sitbp.common.util.SITMServiceUtils;

/**
 * Holds no instance state; every member is static, and the only shared values are the logger and
 * the string constants.
 */
public class SITPermissionServiceHelper {
    private static Log logger = LogFactory.getLog(SITPermissionServiceHelper.class);

    /**
     * Org view type code passed as the second argument to the platform getAllPermOrgs by the
     * getPermOrgs overloads that take no view type, and by hasOrgPermission and
     * getOrgFilterByOrgPerm through them.
     */
    public static final String ITC = "30";
    public static final String HCSI = "31";

    /**
     * 是否超级管理员
     *
     * @return
     */
    public static boolean isSuperUser() {
        // Checks only the platform super-user cache for the request's user; no permission scheme,
        // app or entity is consulted.
        return SuperUserCache.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /**
     *
     * @param userId 用户
     * @param orgId 当前组织
     * @param appId 适用应用
     * @param entityNum 权限实体
     * @param permItemId 权限项
     * @return
     */
    public static boolean hasPermission(Long userId,Long orgId, String appId, String entityNum, String permItemId) {
        // Queries orgs under view type "11" rather than ITC, and full-org access returns true at
        // once, so the list is read only for a partial scope. Example: permitted orgs {100, 200}
        // with orgId 200 gives true, with orgId 300 gives false.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, permItemId);
        if(result.hasAllOrgPerm()){
            return true;
        }
        List<Long> orgIds =  result.getHasPermOrgs();
        return  orgIds.contains(orgId );
    }

    /**
     * 获取当前组织
     *
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum, String permItemId) {
        // Same as the four-argument overload below with the view type fixed to ITC.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), ITC, appId, entityNum, permItemId);
    }

    /**
     * 获取当前组织
     *
     * @param orgViewType
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    public static HasPermOrgResult getPermOrgs(String orgViewType, String appId, String entityNum, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * 获取全部组织
     *
     * @param appId
     * @param entityNum
     * @return
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum) {
        // A fixed permission item id is passed in place of a caller-supplied one; the userId
        // overload below does the same for an explicit user.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), ITC, appId, entityNum, "47150e89000000ac");
    }

    /**
     * 获取全部组织
     *
     * @param userId
     * @param appId
     * @param entityNum
     * @return
     */
    public static HasPermOrgResult getPermOrgs(Long userId, String appId, String entityNum) {
        return PermissionServiceHelper.getAllPermOrgs(userId, ITC, appId, entityNum, "47150e89000000ac");
    }

    public static List<Long> getUserHasPermOrgs(Long userId) {
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId);
        // A grant over all orgs comes back as an empty list, the same shape as a result that lists
        // no orgs, so an empty result alone does not tell full access from none.
        if (result.hasAllOrgPerm()) {
            return Collections.emptyList();
        } else {
            return result.getHasPermOrgs();
        }
    }

    /**
     * 读取页面的权限点，判断
     * @param userId 用户id
     * @param entityName 页面Number
     * @param permItemNum 权限项
     * @return
     */
    public static boolean hasPermByPermItemNum(long userId,String entityName,String permItemNum) {
        // Resolves the entity's business app from form metadata before checking, so an unknown
        // form raises KDBizException before the permission item is even looked up.
        return hasPermItemOfEntity(userId , entityName , permItemNum ,getBizAppId(entityName));
    }

    /**
     * 读取页面的权限点，判断
     * @param userId 用户id
     * @param entityName 页面Number
     * @param permItemNum 权限项
     * @return
     */
    private static boolean hasPermItemOfEntity(long userId , String entityName, String permItemNum, String bizAppId)   {
        String permItemId = "";
        // Finds the item by number in the cached permission-item table; only the id is loaded
        // because the final check in hasPerm works on ids, not numbers.
        QFilter permItemFilters[] = {new QFilter("number", "=", permItemNum)};
        DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem",
                "id",permItemFilters);
        // An unknown permission item number raises a localized error naming the number instead of
        // returning false.
        if(permItemDy == null){
            throw new KDBizException(ResManager.loadKDString("{0}权限项不存在！", "SITPermissionServiceHelper_1",
                    "sit-sitbp-business", new Object[]{permItemNum}));
        } else {
            // Only reached when the item exists, so the empty-string initial value never reaches
            // hasPerm.
            permItemId = permItemDy.getString("id");
        }
        return hasPerm(userId , bizAppId , entityName , permItemId);
    }

    private static String getBizAppId(String entityName) {
        // Reads the form's id and its own bizappid from cached form metadata; an entity number
        // with no form record throws with the number in the message.
        QFilter filters[]={new QFilter("number","=",entityName)};
        DynamicObject formDy = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta",
                "id,bizappid",filters);
        if(formDy == null){
            throw new KDBizException(ResManager.loadKDString("{0}页面不存在！", "SITPermissionServiceHelper_0",
                    "sit-sitbp-business", new Object[]{entityName}));
        }
        String formId = formDy.getString("id");
        String bizAppId = formDy.getString("bizappid");
        // When the form record carries no app id, falls back to the app registered for that form
        // in the dev-portal unit relation table, keyed by the form id just read.
        if(HRStringUtils.isEmpty(bizAppId)){
            bizAppId = getAppIdByFormId(formId);
        }
        return bizAppId;
    }

    /**
     * 读取页面的权限点，判断
     *
     * @param userId       用户id
     * @param entityName   页面Number
     * @param permItemId   权限项id
     * @return
     */
    public static boolean hasPerm(long userId, String entityName, String permItemId) {
        // Derives the app id from the entity's form metadata, unlike the four-argument overload,
        // which takes the app id from the caller.
        return hasPerm(userId, getBizAppId(entityName), entityName, permItemId);
    }

    /**
     * 读取页面的权限点，判断
     *
     * @param userId       用户id
     * @param appId        应用id
     * @param entityName   页面Number
     * @param permItemNum  权限项编码
     * @return
     */
    public static boolean hasPermByPermItemNum(long userId, String appId, String entityName, String permItemNum) {
        // Skips the form-metadata lookup by taking the app id directly; note the argument order
        // passed to hasPermItemOfEntity differs from this method's own order.
        return hasPermItemOfEntity(userId, entityName, permItemNum, appId);
    }

    /**
     * 读取页面的权限点，判断
     * @param userId 用户id
     * @param appId 应用id
     * @param entityName 模型主键
     * @param permItemId 权限项id
     * @return
     */
    public static boolean hasPerm(long userId, String appId, String entityName, String permItemId) {
        // Every userId-based hasPerm path in this class, including the permission-item-number
        // ones, ends in this platform checkPermission call.
        return PermissionServiceHelper.checkPermission(userId, appId, entityName, permItemId);
    }

    /**
     * 读取页面的权限点，判断
     *
     * @param appId        应用id
     * @param entityName   模型主键
     * @param permItemId   权限项id
     * @return boolean 如果返回false则表示 无权限
     */
    public static boolean hasPerm(String appId, String entityName, String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                appId, entityName, permItemId);
    }

    /**
     * 根据权限项获取提示文字
     * @param opName 权限项对应中文名
     * @return
     */
    public static String getNoPermTips(String opName) {
        // A null or empty operation name gives the generic message, which has no placeholder.
        if(HRStringUtils.isEmpty(opName)){
            return ResManager.loadKDString("无操作权限，请联系管理员！", "SITPermissionServiceHelper_2",
                    "sit-sitbp-business", new Object[0]);
        }
        // The localized template carries a %s placeholder filled by String.format with
        // Locale.ROOT, so formatting does not depend on the server locale; opName "Save" yields
        // the message with [Save] in it.
        return String.format(Locale.ROOT, ResManager.loadKDString("无[%s]操作权限，请联系管理员！",
                "SITPermissionServiceHelper_3", "sit-sitbp-business", new Object[0]),
                opName);
    }

    /**
     * 查看权限校验
     *
     * @param appId        业务应用id
     * @param entityName   字符型，实体类型
     * @return boolean 是否拥有查看权限
     */
    public static boolean hasViewPermission(String appId, String entityName) {
        return PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),
                appId, entityName);
    }

    /**
     *  管理范围方式：行政组织 通过权限方案取得权限范围内的【行政组织】
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return 返回adminorg id set
     */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey) {
        // Current-user shortcut; the userId overload further down shows that a null result means
        // all admin orgs.
        return getAdminOrgSetByPermItem(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId, propKey);
    }

    /**
     * 管理范围方式：人员组 通过权限方案取得权限范围内的【人员组】
     * @param appId
     * @param appNumber
     * @param entityNumber
     * @return 返回empgroup id set
     */
    public static Set<Long> getEmpgrpSetByPermItemAndApp(String appNumber, String appId, String entityNumber) {
        // Groups tied to the app come from the hbss remote service; if the app has none, the
        // method ends with null before any permission lookup.
        List<Long> appEmpGroupIdList = getEmpgroupByAppNumber(appNumber);
        if (CollectionUtils.isEmpty(appEmpGroupIdList)) {
            return null;
        }
        Set<Long> appEmpGroupIdSet = Sets.newHashSet(appEmpGroupIdList);
        // Scope is read with the fixed permission item; a null scope means the user is
        // unrestricted, so every group of the app is returned.
        Set<Long> empGroupSet = getEmpgrpSetByPermItem(appId, entityNumber, "47150e89000000ac");
        if (empGroupSet == null) {
            return appEmpGroupIdSet;
        }
        // Otherwise the two sets are intersected: app groups {1, 2, 3} and permitted groups {2, 3,
        // 4} give {2, 3}.
        return empGroupSet.stream().filter(id -> appEmpGroupIdSet.contains(id)).collect(Collectors.toSet());
    }

    /**
     * 管理范围方式：人员组 通过权限方案取得权限范围内的【人员组】
     * @param appId
     * @param entityNumber
     * @return 返回empgroup id set
     */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber) {
        // Uses the same fixed permission item as the app-based variant above.
        return getEmpgrpSetByPermItem(appId, entityNumber, "47150e89000000ac");
    }

    /**
     * 管理范围方式：人员组 通过权限方案取得权限范围内的【人员组】
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return 返回empgroup id set
     */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        return getEmpgrpSetByPermItem(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }

    public static QFilter getBaseDataFilter(String entityID, Long orgID) {
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
    }

    public static QFilter getBaseDataFilter(String entityID, List<Long> orgID, boolean isRemoveDup) {
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID, isRemoveDup);
    }

    /**
     * 根据有权限的组织构建基础资料主组织过滤条件，拥有全部组织权限时返回null
     *
     * @param appId
     * @param permEntityNumber
     * @param permItemId
     * @param baseDataEntity
     * @return
     */
    public static QFilter getOrgFilterByOrgPerm(String appId, String permEntityNumber, String permItemId,
                                                String baseDataEntity) {
        // Uses the ITC view type through getPermOrgs; full access returns null so callers add no
        // org condition at all.
        HasPermOrgResult permOrgResult = getPermOrgs(appId, permEntityNumber, permItemId);
        if (permOrgResult.hasAllOrgPerm()) {
            return null;
        }
        List<Long> orgIDList = permOrgResult.getHasPermOrgs();
        // The filter field is the base-data entity's main-org property from metadata, so one
        // permission scope can filter any base-data type that declares a main org.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataEntity);
        String mainOrg = type.getMainOrg();
        // For permitted orgs [10, 20] and a main-org field named org, the result is org in (10,
        // 20).
        return new QFilter(mainOrg, "in", orgIDList);
    }

    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        return getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }

    /**
     * 获取数据规则过滤条件，无权限时返回null
     *
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static List<QFilter> getAuthorizedDataRuleQFilter(long userId, String appId, String entityNumber,
                                                             String permItemId) {
        // Results come in three shapes: super users, and users for whom the rule service returns
        // no rule, get a one-element list holding a 1=1 filter that matches every row; users
        // lacking the function permission get null; everyone else gets the service's rule alone.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        // The super-user check comes first, so such users skip both the function check and the
        // remote call.
        if (PermissionServiceHelper.isSuperUser(userId)) {
            logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: the current user is supper user.");
            qFilters.add(new QFilter("1", "=", 1));
            return qFilters;
        }
        // Without the function permission, the remote data rule is never requested.
        if (!hasPerm(userId, appId, entityNumber, permItemId)) {
            logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: the current user does not have any permission.");
            return null;
        }
        // Calls the hrcs data permission service by name through SITMServiceUtils, passing an
        // empty extra-parameter map, and casts the result to QFilter.
        QFilter qFilter = (QFilter) SITMServiceUtils.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", new Object[] {userId, appId, entityNumber, permItemId, new HashMap<>(16)});
        if (qFilter == null) {
            logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: the current user has all permissions.");
            qFilters.add(new QFilter("1", "=", 1));
            return qFilters;
        }
        logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: the filter info is [{}]",
                qFilter.toString());
        // Collections.singletonList cannot be modified, while the 1=1 paths return a growable
        // list, so callers that append to the result must copy it first.
        return Collections.singletonList(qFilter);
    }

    private static String getAppIdByFormId(String formId) {
        // Takes the first unit-relation row whose form matches and returns its bizapp column.
        QFilter[] filters = {new QFilter("form", "=", formId)};
        DynamicObject unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp", filters);
        return unitRelForm.getString("bizapp");
    }

    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        // Uses the same fixed permission item as the other two-argument scope lookups.
        return getAllPermOrgs(appId, entityNum, "47150e89000000ac");
    }

    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNum, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Unlike getPermOrgs, this calls the platform's four-argument getAllPermOrgs, so no view
        // type is passed.
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
    }

    /**
     * 获取 BD 字段的数据权限过滤条件
     *
     * @param appId
     * @param parentEntityNumber 基础资料字段所在主表的实体
     * @param propFullKey        带 实体标识的字段，如 关联小薪资套的特殊过滤字段为 e_basedatafield.structitem.datarule
     * @return
     */
    public static QFilter getDataRuleForBdProp(String appId, String parentEntityNumber, String propFullKey) {
        // Current-user shortcut whose fixed permission item id differs from the one used by the
        // other shortcuts in this class.
        return getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, parentEntityNumber,
                propFullKey, "47156aff000000ac");
    }

    /**
     * 获取 BD 字段的数据权限过滤条件
     *
     * @param userId
     * @param appId
     * @param parentEntityNumber
     * @param propFullKey        带 实体标识的字段，如 关联小薪资套的特殊过滤字段为 e_basedatafield.structitem.datarule
     * @param permItemId
     * @return
     */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String parentEntityNumber,
                                               String propFullKey, String permItemId) {
        // Returns the remote rule as given, null included; unlike getAuthorizedDataRuleQFilter
        // there is no super-user or function-permission pre-check.
        return (QFilter)SITMServiceUtils.invokeHRMPService(
                "hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp",
                new Object[] {userId, appId, parentEntityNumber, propFullKey, permItemId, new HashMap<>(16)});
    }

    /**
     * 检查是否取消数据权限或功能权限
     *
     * @param iFormView
     * @param fillEntityName 是否页面名称
     * @return
     */
    public static boolean checkCancelDataAndFunctionRight(IFormView iFormView, boolean fillEntityName) {
        // The || short-circuits: when the data-right check shows its confirm, the function-right
        // check does not run, so a call shows at most one dialog.
        return checkCancelDataRight(iFormView) || checkCancelFunctionRight(iFormView, fillEntityName);
    }

    /**
     * 检查是否取消数据权限
     *
     * @param iFormView
     * @return
     */
    public static boolean checkCancelDataRight(IFormView iFormView) {
        if (iFormView != null) {
            // Finds the parent page's show parameter in the current session by the parent page id;
            // when none is found, or its data right is not cancelled, the check returns false.
            FormShowParameter parentViewParameter =
                    SessionManager.getCurrent().getFormShowParameter(iFormView.getFormShowParameter().getParentPageId());
            if (parentViewParameter != null && parentViewParameter.isCancelDataRight()) {
                // Copies the cancelled flag onto this view's own parameter before the confirm is
                // shown, so the view itself now carries the cancelled state; the enum's error code
                // serves as the confirm callback id.
                iFormView.getFormShowParameter().setCancelDataRight(true);
                iFormView.showConfirm(SInsuranceInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo(),
                        MessageBoxOptions.OK, ConfirmTypes.Default,
                        new ConfirmCallBackListener(SInsuranceInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrCode()));
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否取消功能权限
     *
     * @param iFormView      单据
     * @param fillEntityName 是否填充页面名称
     * @return
     */
    public static boolean checkCancelFunctionRight(IFormView iFormView, boolean fillEntityName) {
        if (iFormView != null) {
            FormShowParameter formShowParameter = iFormView.getFormShowParameter();
            // getCancelRight 不为0表示页面已取消权限
            if (formShowParameter != null && formShowParameter.getCancelRight() != 0) {
                FormConfig config = formShowParameter.getFormConfig();
                // With fillEntityName the caption is wrapped in double quotes, so a caption
                // Payroll becomes "Payroll" inside the message; otherwise an empty string is
                // passed in.
                String formName = fillEntityName ? "\"" + config.getCaption().toString() + "\"" : "";
                iFormView.showConfirm(SInsuranceInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(formName),
                        MessageBoxOptions.OK, ConfirmTypes.Default,
                        new ConfirmCallBackListener(SInsuranceInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrCode()));
                return true;
            }
        }
        return false;
    }

    /**
     * 根据权限控制获取范围是行政组织的id集合
     *
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getOrgSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the adminorg dimension through the business data permission service; null from
        // getSetFromDimValue means every admin org, an empty set means none or a failed call.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "adminorg");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 权限校验方法：校验当前账号是否拥有某行政组织的管控权限
     *
     * @param orgId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static boolean hasOrgPermission(Long orgId, String appId, String entityNumber, String permItemId) {
        // Uses the ITC view type; full access passes any orgId, and a null org list is treated as
        // no access rather than an error.
        HasPermOrgResult permOrgs = getPermOrgs(appId, entityNumber, permItemId);
        if (permOrgs.hasAllOrgPerm()) {
            return true;
        }
        List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
        if (hasPermOrgs == null) {
            return false;
        }
        return hasPermOrgs.contains(orgId);
    }

    /**
     * 根据权限控制获取前台列表导航隔离组织的过滤条件
     *
     * @param permOrgResult
     * @param entityName    单据标识 如 sitpa_empinrecordbill ,导航树标识
     * @return
     */
    public static List<QFilter> getBaseOrgFilters(HasPermOrgResult permOrgResult, String entityName) {
        // Full access yields an empty list, so callers can add every returned filter without
        // checking.
        List<QFilter> qFilters = new ArrayList<>();
        if (!permOrgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            // Passes true so the platform base-data filter builder removes duplicates across the
            // permitted orgs.
            QFilter baseDataFilter = getBaseDataFilter(entityName, hasPermOrgs, true);
            qFilters.add(baseDataFilter);
        }
        return qFilters;
    }

    /**
     * 获取用户登录的组织是否为用户有权限的组织
     *
     * @param orgViewType  组织视图类型
     * @param appId        权限应用ID
     * @param entityNum    权限实体标识
     * @param permItemId   权限项ID
     * @return
     */
    public static Long getCurUserHasPermOrg(String orgViewType, String appId,
                                            String entityNum, String permItemId) {
        // The org comes from the login context, not a parameter, and must pass two checks: it is
        // in the permitted list unless access covers all orgs, and it appears in the org structure
        // of the requested view. Failing either returns 0L, so 0 means no usable org.
        long orgId = RequestContext.get().getOrgId();
        HasPermOrgResult permOrgs = getPermOrgs(orgViewType, appId, entityNum, permItemId);
        if (!permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            if (hasPermOrgs == null || hasPermOrgs.isEmpty() || !hasPermOrgs.contains(orgId)) {
                return 0L;
            }
        }
        // Resolves the view number to its id and scans every org row of that view; the first match
        // returns the login org. Login org 5 with view rows {3, 5} gives 5; rows {3, 4} give 0.
        Object viewID = PermCommonUtil.getViewIdByNumber(orgViewType);
        DynamicObjectCollection orgsCol = QueryServiceHelper.query(
                "bos_org_structure", "org", new QFilter[] {new QFilter("view", "=", viewID)});
        for (DynamicObject orgDy : orgsCol) {
            if (orgId == orgDy.getLong("org")) {
                return orgId;
            }
        }
        return 0L;
    }

    /**
     * 获取权限维度值
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param dimNumber
     * @return
     */
    public static DimValueResult getDimValueResult(Long userId, String appId, String entityNumber, String permItemId, String dimNumber) {
        // Calls getEntityDimValue on the hrcs business data permission service and casts to
        // DimValueResult; a null return is handled by getSetFromDimValue.
        return (DimValueResult) SITMServiceUtils.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getEntityDimValue",
                new Object[] {userId, appId, entityNumber, permItemId, dimNumber});
    }

    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        // Casts the hbss service result to List<Long> without a check; the only caller here treats
        // a null or empty list the same way.
        return (List<Long>) SITMServiceUtils.invokeHRMPService("hbss", "IHBSSService","getEmpgroupByAppNumber",
                new Object[] {appNumber});
    }

    /**
     * 从管控范围获取到部门后，查找部门所在公司
     *
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return
     */
    public static Set<Long> getAllCompanyByDpt(String appId, String entityNumber, String permItemId, String propKey) {
        // Permitted admin orgs for the given property key; null stands for an unrestricted scope.
        Set<Long> adminOrgIds = getAdminOrgSetByPermItem(appId, entityNumber, permItemId, propKey);
        // 构建helper
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_adminorg");
        // 构建过滤
        QFilter filter = new QFilter("id", "in", adminOrgIds);
        // 查询部门数据
        DynamicObjectCollection dyColl = helper.queryOriginalCollection("company", adminOrgIds == null ? new QFilter[0] : new QFilter[]{filter});
        // 遍历数据
        Set<Long> companyIds = Sets.newHashSet();
        for (DynamicObject dynamicObject : dyColl) {
            long companyId = dynamicObject.getLong("company");
            // Rows whose company is 0 are skipped, and the set removes duplicates when several
            // departments share one company.
            if (companyId != 0) {
                companyIds.add(companyId);
            }
        }
        // 返回公司数据
        return companyIds;
    }

    private static Set<Long> getSetFromDimValue(DimValueResult dimValueResult) {
        // Three outcomes: a full-scope result returns null, missing or empty ids return an empty
        // set, and a null result is logged as an API error and also returns an empty set.
        if (dimValueResult != null) {
            if (dimValueResult.isAll()) {
                return null;
            }
            Set<String> dimValueIds = dimValueResult.getDimValueIds();
            if (dimValueIds == null || dimValueIds.isEmpty()){
                return new HashSet<>();
            }
            // Null entries are dropped, the rest trimmed and parsed, so {" 12", "34"} gives {12,
            // 34}; a non-numeric entry throws NumberFormatException.
            return dimValueIds.stream()
                    .filter(Objects::nonNull)
                    .map(ele -> Long.parseLong(ele.trim()))
                    .collect(Collectors.toSet());
        }
        logger.error("call IHRCSBizDataPermissionService.getEntityDimValue API error!");
        return new HashSet<>();
    }

    public static Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entityNumber, String permItemId, String propKey) {
        AuthorizedOrgResult result = (AuthorizedOrgResult) SITMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[]{userId, appId, entityNumber, permItemId, propKey});
        // The full admin-org flag returns null before the list is read; otherwise a null list
        // becomes an empty set, so null from this method stands only for full scope.
        if(result.isHasAllOrgPerm()) {
            return null;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();    // 管理范围内所有行政组织
        if(hasPermOrgs != null){
            return new HashSet<>(hasPermOrgs);
        }
        return Sets.newHashSet();
    }

    /**
     * 管理范围方式：行政组织 通过权限方案取得权限范围内的【行政组织】
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return 返回adminorg id set
     */
    public static Set<Long> getAllPermAdminOrgs(String appId, String entityNumber, String permItemId, String propKey) {
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult result = (AuthorizedOrgResult) SITMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[]{userId, appId, entityNumber, permItemId, propKey});
        // Unlike getAdminOrgSetByPermItem, the all-orgs flag is not consulted: the list is copied
        // whenever present, and null comes back only when the service supplies no list.
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        if(hasPermOrgs!=null){
            return new HashSet<>(hasPermOrgs);
        }
        return null;
    }


    /**
     * 管理范围方式：人员组 通过权限方案取得权限范围内的【人员组】
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return 返回empgroup id set
     */
    public static Set<Long> getEmpgrpSetByPermItem(Long userId, String appId, String entityNumber, String permItemId) {
        // Same dimension path as the admin-org lookup, with dimension number empgroup.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "empgroup");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 管理范围方式：薪酬福利实施组织 通过权限方案取得权限范围内的【薪酬福利实施组织】
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return 返回taxunit id set
     */
    public static Set<Long> getTaxUnitSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        return getTaxUnitSetByPermItem(userId, appId, entityNumber, permItemId);
    }

    /**
     * 管理范围方式：薪酬福利实施组织 通过权限方案取得权限范围内的【薪酬福利实施组织】
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return 返回taxunit id set
     */
    public static Set<Long> getTaxUnitSetByPermItem(Long userId, String appId, String entityNumber, String permItemId) {
        // Same dimension path with dimension number taxunit, so null means every tax unit is in
        // scope.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "taxunit");
        return getSetFromDimValue(dimValueResult);
    }


    /**
     * 管理范围方式：国家地区 通过权限方案取得权限范围内的【国家地区】
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return 返回country id set
     */
    public static Set<Long> getCountrySetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Country dimension for the current user; the null and empty-set meanings match the other
        // dimension lookups.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "country");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 管理范围方式：人员范围 通过权限方案取得权限范围内的【人员范围】
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return 返回welfarepayer id set
     */
    public static Set<Long> getWelfarePayerSetByPermItem(Long userId, String appId, String entityNumber, String permItemId) {
        // Welfare payer dimension for an explicit user and permission item.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "welfarepayer");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 管理范围方式：人员范围 通过权限方案取得权限范围内的【人员范围】
     * @param appId
     * @param entityNumber
     * @return 返回welfarepayer id set
     */
    public static Set<Long> getWelfarePayerSetByPermItem(String appId, String entityNumber) {
        Long userId = RequestContext.get().getCurrUserId();
        // Current-user variant that passes the same fixed permission item as the other
        // two-argument lookups.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
                "47150e89000000ac", "welfarepayer");
        return getSetFromDimValue(dimValueResult);
    }
}
