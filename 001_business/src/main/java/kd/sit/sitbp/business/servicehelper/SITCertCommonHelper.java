/*
 * Manages per-person certificate rows: each detail row ties a person id (pid) to a certificate
 * group and stores a signature built from pid, group and tenant account, and scene rows record
 * which business scene uses that detail. verifyCert and verifyCertForApply read the group's quota
 * status from HRCertCommonHelper, re-check every existing row's signature through checkForged, and
 * report who still lacks a certificate in a map with result, datas, msg and isforbidden keys.
 * updateCert creates the missing detail and scene rows in one transaction and then raises the used
 * count. releaseCert removes scene rows and then any detail row no scene still references. Entity
 * names and scenes are looked up by app id in static maps, so an unknown app id raises
 * KDBizException before any certificate row is read or written.
 */
package kd.sit.sitbp.business.servicehelper;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.sit.sitbp.business.threadpool.SITUnifiedThreadPoolFactory;
import kd.sit.sitbp.common.api.CertCommonService;
import kd.sit.sitbp.common.enums.SITUnifiedTaskTypeEnum;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.util.BaseResult;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class SITCertCommonHelper {
    /**
     * Shared logger; the verify and update methods log the raw quota map and the final result map
     * as JSON.
     */
    private static final Log logger = LogFactory.getLog(SITCertCommonHelper.class);
    public static final String SIT_CERTENTITY = "sitbs_certdetail";
    public static final String SIT_CERTSCENEENTITY = "sitbs_certscenedetail";
    /**
     * App id to (detail entity, scene entity); getCertEntity takes the left value for detail rows
     * and the right one for scene rows, and throws for any app id missing here.
     */
    private static final Map<String, Pair<String, String>> APP_TO_CERT_ENTITY_MAP = Maps.newHashMap();
    /**
     * App id to scene code written into scene rows; getScene throws for app ids missing here, so
     * only these keys can use updateCert and releaseCert.
     */
    private static final Map<String, String> APP_TO_SCENE_MAP = Maps.newHashMap();
    /**
     * App id to the module code that verifyCert passes to
     * CertCommonService.lookUpCertCommonService; an unmapped id yields a null code.
     */
    private static final Map<String, String> APP_ID_TO_CODE = Maps.newHashMapWithExpectedSize(6);
    static {
        // The same keys appear in all three maps where present, so an app id must be registered in
        // each map its operations need.
        APP_TO_CERT_ENTITY_MAP.put("2AXKDRPJUQ77", Pair.of("sitbs_certdetail", "sitbs_certscenedetail"));
        APP_TO_CERT_ENTITY_MAP.put("17/+7RIW4SCJ", Pair.of("sitbs_certdetail", "sitbs_certscenedetail"));//sitbs
        APP_TO_CERT_ENTITY_MAP.put("17/+2YHJLMCB", Pair.of("sitbs_certdetail", "sitbs_certscenedetail"));//sitbp
        APP_TO_CERT_ENTITY_MAP.put("17/+A/QK/JH2", Pair.of("sitbs_certdetail", "sitbs_certscenedetail"));//sitcs
        APP_TO_CERT_ENTITY_MAP.put("17/+CT1QBPNP", Pair.of("sitbs_certdetail", "sitbs_certscenedetail"));//itc

        APP_ID_TO_CODE.put("2AXKDRPJUQ77", "hcsi");
        APP_ID_TO_CODE.put("17/+7RIW4SCJ","sitbs");
        APP_ID_TO_CODE.put("17/+2YHJLMCB", "sitbp");
        APP_ID_TO_CODE.put("17/+A/QK/JH2", "sitcs");
        APP_ID_TO_CODE.put("17/+CT1QBPNP", "itc");

        APP_TO_SCENE_MAP.put("2AXKDRPJUQ77", "china_socialinsurance");
        APP_TO_SCENE_MAP.put("17/+A/QK/JH2","china_individual");
        APP_TO_SCENE_MAP.put("17/+CT1QBPNP", "china_individual");
    }

    /**
     * Returns result, datas (pids without a certificate), msg (the quota map with showMessageType
     * added) and isforbidden. Input pids are deduplicated into pidSet first, so a repeated pid is
     * checked and reported once.
     */
    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);
        Set<Long> pidSet = Sets.newHashSet(pids);
        // 根据业务应用和基础资料，读取冗余计数是否到期和到期前多少天告警
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formId);
        logger.info("verifyCert: {}",JSON.toJSONString(map));
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        // 已禁用
        if(StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN
                .getName())){
            // When the group is forbidden, every requested pid is reported as blocked and no rows
            // are read, so even persons who already hold a certificate are refused.
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", pidSet);
            resultMap.put("msg",map);
            //设置 showMessageType 指定弹框。
            map.put("showMessageType","1");
            resultMap.put("isforbidden",Boolean.TRUE);
            logger.info("verifyCertresultMap1: {}",JSON.toJSONString(resultMap));
            return  resultMap;
        }else{
            // Reached only when the group is not forbidden; checkForged throws on the first row
            // whose signature does not match, so a tampered row aborts the whole check.
            String groupId = getGroupId(appId,formId);
            //伪造
            Set<Long> hasCertPid = checkForged(appId, formId, Lists.newArrayList(pidSet), groupId);
            //全部是都是已经分配
            if (hasCertPid.size() == pidSet.size()) {
                // checkForged only returns pids from pidSet, so equal sizes mean every requested
                // person already holds a valid certificate; for example pidSet {1,2} with valid
                // rows for 1 and 2 takes this branch.
                resultMap.put("result", Boolean.TRUE);
                resultMap.put("datas", Collections.emptyList());
                //设置 showMessageType 指定弹框。
                map.put("showMessageType",calcShowMessageTypeWithInfoType(map.get(
                        "infoType")));
                resultMap.put("msg",map);
                resultMap.put("isforbidden",Boolean.FALSE);
            }
            else{
                //存在尚未分配许可的人员，需要调用各模块中的校验接口逻辑
                List collection = ListUtils.removeAll(pidSet, hasCertPid);
                // For pidSet {1,2,3} where only 1 has a row, the list passed on is [2,3], and the
                // module's isBizPass decides whether they may proceed.
                BaseResult<?> res;
                try {
                    CertCommonService service = CertCommonService.lookUpCertCommonService(APP_ID_TO_CODE.get(appId));
                    res = service.isBizPass(collection);
                }catch (Exception e){
                    // Any failure while locating the module service or calling it is turned into a
                    // failed result, so the uncovered persons are then reported as blocked instead
                    // of the exception reaching the caller.
                    res=BaseResult.fail("");
                }
                if(res.isSuccess()){
                    // Passing persons are not returned in datas; the module's message is shown
                    // with showMessageType "2".
                    map.put("showMessageType","2");
                    map.put("message",res.getMessage());
                    resultMap.put("msg",map);
                    resultMap.put("result", Boolean.TRUE);
                    resultMap.put("datas", Collections.emptyList());
                    resultMap.put("isforbidden",Boolean.FALSE);
                }else{
                    //如果检验未通过，设置各自的禁用提示。
                    resultMap.put("result", Boolean.FALSE);
                    // Blocked persons are the ones without a certificate, and the message names
                    // the group from HRCertCommonHelper.getGroupName.
                    resultMap.put("datas", collection);

                    // Type "1" selects the blocking dialog, matching
                    // calcShowMessageTypeWithInfoType for FORBIDDEN.
                    map.put("showMessageType","1");
                    String errorMessage = MessageFormat.format(ResManager.loadKDString("存在相关人员没有分配“{0}”许可，请联系管理员。", "SITCertCommonHelper_1", "sit-sitbp-business",
                            new Object[0]), HRCertCommonHelper.getGroupName(groupId));
                    map.put("message",errorMessage);
                    map.put("showMessage","true");
                    resultMap.put("msg",map);
                    resultMap.put("isforbidden",Boolean.TRUE);
                }
            }
            logger.info("verifyCertresultMap2: {}",JSON.toJSONString(resultMap));
            return  resultMap;
        }
    }

    private static String getGroupId(String appId, String formId) {
        return HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
    }

    /**
     * 申请时的许可校验
     * 返回是否禁止以及尚未分配许可的人员列表
     */
    public static Map<String, Object> verifyCertForApply(String appId, String formId,
                                                         List<Long> pids) {
        // Same result-map keys as verifyCert, but uncovered persons are measured against the
        // remaining quota instead of a module check. pids are not deduplicated, so a pid listed
        // twice without a certificate appears twice in datas and counts twice against the quota.
        checkWhiteList(true);
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formId);
        logger.info("verifyCertForApply1: {}",JSON.toJSONString(map));
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        // 已禁用
        if(StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN
                .getName())){
            // A forbidden group blocks every requested pid, including persons who already hold a
            // certificate.
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", pids);
            resultMap.put("msg",map);
            //设置 showMessageType 指定弹框。
            map.put("showMessageType","1");
            resultMap.put("isforbidden",Boolean.TRUE);
            logger.info("verifyCertForApplyresultMap1: {}",JSON.toJSONString(resultMap));
            return  resultMap;
        }else{
            // Rows whose signature fails to match make checkForged throw before any quota
            // decision.
            String groupId = getGroupId(appId, formId);
            //伪造
            Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);
            //判断全部有许可的人数
            List collection = ListUtils.removeAll(pids, hasCertPid);
            // No person lacks a certificate, so no new quota is needed and the group's current
            // status is returned.
            if (collection.size() == 0) {
                resultMap.put("result", Boolean.TRUE);
                resultMap.put("datas",collection);
                resultMap.put("msg",map);
                //设置 showMessageType 指定弹框。
                map.put("showMessageType",calcShowMessageTypeWithInfoType(map.get(
                        "infoType")));
                resultMap.put("isforbidden",Boolean.FALSE);
                logger.info("verifyCertForApplyresultMap2: {}",JSON.toJSONString(resultMap));
                return resultMap;
            }

            //判断许可是否够用
            Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(appId, formId, collection.size());
            // verifyCertCount is asked again with the number of uncovered persons; for 3 persons
            // without certificates it reports whether 3 more uses fit the group's quota.
            logger.info("verifyCertForApply2: {}",JSON.toJSONString(checkCountMap));
            boolean forbidden = StringUtils.equals(checkCountMap.get("infoType"),
                    HRCertPromptInfoTypeEnum.FORBIDDEN
                            .getName());
            // result and isforbidden are opposites, both derived only from the count check's
            // infoType.
            resultMap.put("result", !forbidden);
            resultMap.put("datas", collection);
            // msg is the count-check map, not the first status map, so the prompt reflects the
            // extra usage requested.
            resultMap.put("msg",checkCountMap);
            checkCountMap.put("showMessageType",calcShowMessageTypeWithInfoType(checkCountMap.get(
                    "infoType")));
            resultMap.put("isforbidden",forbidden);
            logger.info("verifyCertForApplyresultMap3: {}",JSON.toJSONString(resultMap));
            return  resultMap;
        }

    }

    /**
     * 实现授权许可逻辑
     */
    public static Map<String, Object> updateCert(String appId, String formId, List<Long> pids) {
        // Grants certificates: persons with a valid row only get the missing scene row, the rest
        // get new detail and scene rows, then the used count grows by the number of new persons.
        // The result defaults to success with empty datas and is returned unchanged when nothing
        // new is granted.
        checkWhiteList(true);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("isforbidden",Boolean.FALSE);
        resultMap.put("datas", Collections.emptyList());
        // Both lookups run before any write; getScene throws for an app id without a scene, so no
        // row is created for it.
        String groupId = getGroupId(appId, formId);
        String scene = getScene(appId);

        //防伪造
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);
        //为已有许可的人员补齐当前场景的数据
        insertCertSceneDetail(hasCertPid,appId,formId,scene);
        //已经存在基础资料的不需要授权，剔除
        List collection = ListUtils.removeAll(pids, hasCertPid);
        // ListUtils.removeAll keeps the order and repeats of pids, so a pid listed twice without a
        // certificate gets two detail rows and counts twice.
        List<Long> leftPidForApply = Lists.newArrayList(collection);
        // Every requested person already holds a certificate: no quota change and no msg entry.
        if (leftPidForApply == null || leftPidForApply.size() == 0) {
            return resultMap;
        }else {
            if (!leftPidForApply.isEmpty()) {
                //开启全局事务
                try (TXHandle td = TX.required()) {
                    // Detail and scene rows are saved inside one required transaction; on failure
                    // it is marked for rollback and the exception is rethrown, so no detail row is
                    // left without its scene row.
                    try {
                        //插入基础资料
                        DynamicObject[] certDetails = generateCertDetail(appId, groupId, leftPidForApply);
                        //插入场景
                        generateCertSceneDetail(certDetails, appId, scene);
                    } catch (Exception e) {
                        logger.error(e);
                        td.markRollback();
                        throw e;
                    }
                }
            }
            //更新冗余表 使用数量
            Map<String, String> map = HRCertCommonHelper.updateUsedCertCount(appId, formId, collection.size());
            // The used-count update runs after the transaction block, with collection.size() as
            // the number of newly granted persons; its status map becomes msg.
            logger.info("updateCert: {}",JSON.toJSONString(map));
            //设置 showMessageType 指定弹框。
            map.put("showMessageType",calcShowMessageTypeWithInfoType(map.get(
                    "infoType")));
            resultMap.put("msg",map);
            logger.info("updateCertresultMap: {}",JSON.toJSONString(resultMap));
            return  resultMap;
        }
    }

    /**
     * Adds a scene row for each already-certified person whose detail row has none for this scene.
     * For details 10 and 11 where only 10 already has the scene, only 11 gets a new row;
     * re-running therefore adds nothing.
     */
    private static void insertCertSceneDetail(Set<Long> hasCertPid, String appId, String formId,
                                                     String scene) {
        // Rows are reloaded by pid and group because checkForged returns only pids, and the scene
        // rows link to detail ids.
        DynamicObject[] certDetails = queryCertDetail(appId, formId, Lists.newArrayList(hasCertPid));
        List<Long> certDetailPkIds = fetchPk(certDetails);
        String certSceneEntity = getCertEntity(appId,false);
        //场景中存在的
        DynamicObject[] certSceneDetailIds = queryCertScene(certSceneEntity,
                certDetailPkIds, scene);
        //场景中存在的与前面基础资料的差集
        Set<Long> existSceneOfCertDetail = Arrays.stream(certSceneDetailIds).map(ele -> ele.getLong("certdetail_id")).collect(Collectors.toSet());
        // A set of details to add; each loaded detail is visited once, so each gets at most one
        // new scene row here.
        Set<DynamicObject> certDetailOfNeedAdd = Sets.newHashSet();
        for (DynamicObject certDetail : certDetails) {
            if (!existSceneOfCertDetail.contains(certDetail.getLong("id"))) {
                certDetailOfNeedAdd.add(certDetail);
            }
        }
        if (!certDetailOfNeedAdd.isEmpty()) {
            generateCertSceneDetail(certDetailOfNeedAdd.toArray(new DynamicObject[0]), appId, scene);
        }
    }

    /**
     * Builds one scene row per detail, sharing one timestamp and the scene code, and saves them in
     * one call. Ids come from one batch request sized to the array, so pkIds[i] belongs to
     * certDetails[i].
     */
    private static void generateCertSceneDetail(DynamicObject[] certDetails, String appId, String scene) {
        String certSceneEntity = getCertEntity(appId,false);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(certSceneEntity);
        long[] pkIds = IDService.get().genLongIds(certDetails.length);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(certDetails.length);
        Date now = new Date();
        for (int i = 0; i < certDetails.length; i++) {
            DynamicObject certDetail = certDetails[i];
            long certDetailPkId = certDetail.getLong("id");
            DynamicObject row = new DynamicObject(entityType);
            row.set("scene", scene);
            row.set("createtime", now);
            row.set("certdetail", certDetailPkId);
            row.set("id", pkIds[i]);
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[]{}));
    }

    /**
     * Throws KDBizException naming the app id when no scene is configured, which stops updateCert
     * and releaseCert before any write.
     */
    private static String getScene(String appId) {
        String scene = APP_TO_SCENE_MAP.get(appId);
        if (scene == null) {
            throw new KDBizException(MessageFormat.format("appToScene config is error, appid={0}", appId));
        }
        return scene;
    }

    /**
     * Revokes certificates for the given persons in this app's scene. Scene rows are deleted first
     * so that deleteCertDetailBySceneCount only keeps detail rows still used by another scene; for
     * a detail used by scenes A and B, releasing A deletes A's row and keeps the detail for B.
     */
    public static void releaseCert(String appId,String formId, List<Long> pids) {
        checkWhiteList(true);
        String scene = getScene(appId);
        //SHA值校验，签名检查抛错 不需要执行
        DynamicObject[] certDetailObjs = queryCertDetail(appId,formId, pids);
        List<Long> certDetailPkIds = fetchPk(certDetailObjs);
        //查询场景
        String certSceneEntity = getCertEntity(appId,false);
        DynamicObject[] certSceneDetailObjs = queryCertScene(certSceneEntity,
                certDetailPkIds, scene);
        //能够查询到场景detail
        List<Long> certSceneDetailIds = fetchPk(certSceneDetailObjs);
        try (TXHandle td = TX.required()) {
            // Both deletes share one required transaction; an exception is logged and the
            // transaction marked for rollback, and the method then returns normally.
            try {
                //删除场景
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(certSceneEntity),
                        certSceneDetailIds.toArray(new Long[0]));
                //删除基础表
                deleteCertDetailBySceneCount(appId, certDetailPkIds);
            } catch (Exception e) {
               logger.error(e);
               td.markRollback();
            }
        }
    }

    /**
     * Collects the id of each row in array order; an empty array gives an empty list.
     */
    private static List<Long> fetchPk(DynamicObject[] certDetailObjs) {
        return Arrays.stream(certDetailObjs).map(ele ->
                ele.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 按场景查询许可明细对应的场景数据
     */
    private static DynamicObject[] queryCertScene(String certSceneEntity, List<Long> certDetailPkIds,
                                                  String scene) {
        // Matches scene rows whose referenced detail id is in the list and whose scene equals the
        // given code, loading only id, scene and certdetail.
        QFilter certDetailFilter = new QFilter("certdetail.id","in",certDetailPkIds);
        QFilter sceneFilter = new QFilter("scene","=",scene);
        return BusinessDataServiceHelper.load(certSceneEntity,
                "id,scene,certdetail", new QFilter[]{certDetailFilter,sceneFilter});
    }

    /**
     * 校验是否伪造
     */
    private static Set<Long> checkForged(String appId, String formId,
                                         List<Long> pids,
                                         String groupId) {
        // Recomputes each stored row's signature and returns the pids whose rows match. A row with
        // an empty shastr or a different value stops the loop and raises KDBizException naming the
        // group, so callers either get the full set of valid pids or an exception. Persons without
        // a row are simply absent from the set.
        DynamicObject[] details = queryCertDetail(appId, formId, pids);
        boolean isForged = false;
        RequestContext.get().getAccountId();
        Set<Long> hasCertPid = Sets.newHashSetWithExpectedSize(pids.size());
        for (DynamicObject detail : details) {
            long pid = detail.getLong("pid");
            String pidStr = String.valueOf(pid);
            String shaStr = detail.getString("shastr");
            String signData = getSignData(groupId, pidStr);

            // StringUtils.equals treats two nulls as equal, so the isEmpty test is what rejects a
            // row whose stored signature is missing.
            if (StringUtils.isEmpty(shaStr) || !StringUtils.equals(signData,
                    shaStr)) {
                isForged = true;
                break;
            } else {
                hasCertPid.add(pid);
            }
        }
        // The error is raised after the loop so one message covers the case, whichever row failed
        // first.
        if (isForged) {
            String errorMessage = MessageFormat.format(
                    ResManager.loadKDString("“{0}”许可校验异常，请联系管理员。",
                            "SITCertCommonHelper_0",
                            "sit-sitbp-business", new Object[0]),
                    HRCertCommonHelper.getGroupName(groupId));
            throw new KDBizException(errorMessage);
        }
        return hasCertPid;
    }

    /**
     * Maps a quota infoType to a dialog type: FORBIDDEN gives "1", WARNING, EXCEED, null and any
     * other value give "2".
     */
    private static String calcShowMessageTypeWithInfoType(String infoType) {
        String showMessageType = "2";
        if(StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING
                .getName())
                || StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED
                .getName())){
            showMessageType = "2";
        }
        if(StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN
                .getName())){
            showMessageType = "1";
        }
        return showMessageType;
    }


    /**
     * Creates and saves one signed detail row per pid for the given group and returns the saved
     * rows, whose ids generateCertSceneDetail uses as scene references.
     */
    private static DynamicObject[] generateCertDetail(String appId, String groupId, List<Long> pids) {
        String certEntity = getCertEntity(appId,true);
        if (certEntity == null) {
            throw new KDBizException(MessageFormat.format("current appid not found cert entity, appid is {0}",
                    appId));
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(certEntity);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(pids.size());
        RequestContext requestContext = RequestContext.get();
        requestContext.getAccountId();
        // One id batch sized to pids, so pkIds[i] is the id of the row for pids.get(i).
        long[] pkIds = IDService.get().genLongIds(pids.size());
        for (int i = 0; i < pids.size(); i++) {
            Long pid = pids.get(i);
            DynamicObject row = new DynamicObject(entityType);
            String pidStr = String.valueOf(pid);
            // Signed with the same helper checkForged uses, so a freshly saved row passes the next
            // verification in the same account.
            String signData = getSignData(groupId,pidStr);
            row.set("pid", pid);
            row.set("shastr", signData);
            row.set("groupid", groupId);
            row.set("id",pkIds[i]);
            rows.add(row);
        }
        DynamicObject[] dynamicObjects = rows.toArray(new DynamicObject[]{});
        SaveServiceHelper.save(dynamicObjects);
        return rows.toArray(new DynamicObject[]{});
    }

    /**
     * The salt joins pid, group and the current request's account id with dashes, e.g. pid "1001",
     * group "G7", account "A1" give "1001-G7-A1". pidStr is already a String, so MessageFormat
     * inserts it as is instead of formatting it as a number. A row copied to another group or
     * account therefore no longer matches its stored signature.
     */
    private static String getSignData(String groupId, String pidStr) {
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        String salt = MessageFormat.format("{0}-{1}-{2}", pidStr,
                groupId, accountId);
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }

    private static void deleteCertDetail(String appId, String groupId, List<Long> pids) {
        String certEntity = getCertEntity(appId,true);
        QFilter pidFilter = new QFilter("pid","in", pids);
        QFilter groupFilter = new QFilter("groupid","=", groupId);
        DeleteServiceHelper.delete(certEntity, new QFilter[]{pidFilter, groupFilter});
    }

    /**
     * 如果没有关联到场景，就直接在基础表中删除
     */
    private static void deleteCertDetailBySceneCount(String appId, List<Long> certDetailIds) {
        // Deletes the given detail rows that no scene row references any more; rows still
        // referenced are kept. For ids [10,11] where a scene still points at 10, only 11 is
        // deleted.
        String certSceneEntity = getCertEntity(appId,false);
        String certEntity = getCertEntity(appId,true);
        // Scene rows are loaded without a scene filter so a reference from any scene keeps the
        // detail.
        QFilter certDetailIdFilter = new QFilter("certdetail.id","in", certDetailIds);
        DynamicObject[] sceneDetail = BusinessDataServiceHelper.load(certSceneEntity,
                "id,certdetail,scene", new QFilter[]{certDetailIdFilter});
        Set<Long> holdDetailIds =
                Arrays.stream(sceneDetail)
                        .map(ele -> ele.getLong("certdetail_id")).collect(Collectors.toSet());
        // CollectionUtils.removeAll returns the ids of certDetailIds absent from holdDetailIds; an
        // empty result skips the delete call.
        Collection needDeleteDetailIds = CollectionUtils.removeAll(certDetailIds, holdDetailIds);
        if (!needDeleteDetailIds.isEmpty()) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(certEntity),
                    needDeleteDetailIds.toArray());
        }
    }

    /**
     * Loads id, pid and shastr of detail rows in the group resolved from appId and formId for the
     * given pids; rows of other groups are not returned.
     */
    public static DynamicObject[] queryCertDetail(String appId, String formId, List<Long> pids) {
        String certEntity = getCertEntity(appId,true);
        String groupId = getGroupId(appId, formId);
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        QFilter pidFilter = new QFilter("pid","in", pids);
        DynamicObject[] objects = BusinessDataServiceHelper.load(certEntity,
                "id,pid,shastr,", new QFilter[]{groupFilter,
                pidFilter});
        return objects;
    }

    /**
     * Returns the detail entity name when isMainEntity is true and the scene entity name
     * otherwise; an unregistered app id raises KDBizException.
     */
    private static String getCertEntity(String appId, boolean isMainEntity) {
        Pair<String, String> certEntity = APP_TO_CERT_ENTITY_MAP.get(appId);
        if (certEntity == null) {
            throw new KDBizException(MessageFormat.format("current appid not found cert entity, appid is {0}",
                    appId));
        }
        return isMainEntity ? certEntity.getLeft() : certEntity.getRight();
    }

    /**
     * When ignore is true the method returns at once; otherwise it collects the class names on the
     * current call stack and throws KDBizException unless one of them equals a whitelist entry.
     */
    private static void checkWhiteList(boolean ignore) {
        if (ignore) {
            return;
        }
        List<String> whiteList =
                Lists.newArrayList("");
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean exist = false;
        Set<String> stackClass = Arrays.stream(stackTrace).map(StackTraceElement::getClassName).collect(Collectors.toSet());
        for (String str : whiteList) {
            if (stackClass.contains(str)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            throw new KDBizException(ResManager.loadKDString("HRLicenseManage error: current call is not allowed."
                    , "SITCertCommonHelper_2", "sit-sitbp-business", new Object[0]));
        }
    }

    /**
     * 通过国家地区获取业务应用
     * @param countryId 国家地区Id
     * @return 业务应用配置
     */
    public static DynamicObject queryAppInfoByCountryId(Long countryId) {
        // Returns one app-country relation row that is enabled, has status "C" and belongs to the
        // country, with app id, app number, country and currency loaded.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("sitbs_appcountryrel");
        QFilter enableFilter = new QFilter("enable", "=", YesOrNoEnum.YES.getCode());
        QFilter auditFilter = new QFilter("status", "=", "C");
        QFilter appIdFilter = new QFilter("country.id", "=", countryId);

        DynamicObject appInfo = serviceHelper.queryOne( "id,app.id,app.number,country,currency", new QFilter[]{enableFilter, auditFilter, appIdFilter});
        return appInfo;
    }

    /**
     * 更新加密串
     * @param groupId 权益组
     */
    public static void updateCertDetail(String groupId) {
            // Runs asynchronously on the unified pool under the certificate-update task type,
            // handing over the caller's RequestContext and OperationContext with the task; the
            // method returns before any row is re-signed.
            SITUnifiedThreadPoolFactory.SERVICE.execute(() -> {
                // Re-signing is skipped and an error logged when the group is FORBIDDEN or the
                // status map is null.
                Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId);
                if (null != checkCountMap && !HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(checkCountMap
                        .get("infoType"))){
                    // Keyset paging: each page loads up to 10000 rows of the group with id above
                    // maxId, ordered by id, and the loop ends at the first empty page.
                    Long maxId = 0L;
                    while (true) {
                        QFilter groupFilter = QFilter.of("groupid=?", groupId);
                        QFilter idFilter = new QFilter("id", ">", maxId);
                        DynamicObject[] objects = BusinessDataServiceHelper.load(SIT_CERTENTITY,
                                "id,pid,shastr,groupid", new QFilter[]{groupFilter,
                                        idFilter}, "id", 10000);
                        if (objects == null || objects.length == 0){
                            return;
                        }
                        // The last row of an id-ordered page has the largest id, so the next page
                        // starts just after it; with ids 5 to 10004 on the first page, the second
                        // starts at ids above 10004.
                        maxId = objects[objects.length -1].getLong("id");

                        // Every row gets a signature recomputed from its own stored group and pid
                        // with the account of the current context.
                        for (DynamicObject obj: objects){
                            String signData = getSignData(obj.getString("groupid"),obj.getString("pid"));
                            obj.set("shastr",signData);
                        }
                        // Each page is written back before the next one is loaded.
                        SaveServiceHelper.update(objects);
                    }
                }else{
                    logger.error("updateCertDetail verifyCertCount return FORBIDDEN");
                }
            }, SITUnifiedTaskTypeEnum.SIT_CERTUPDATETHREADPOOL.getKey(),
                    RequestContext.get(), OperationContext.get());
    }

    /**
     * 清理相同人员、相同权益组下重复的许可明细，只保留一条，并删除被清理明细的场景数据
     *
     * @param appId appId
     */
    public static void clearCertDate(String appId) {
        // Removes duplicate detail rows of the app's detail entity: rows sharing pid and group are
        // grouped and only the first loaded row of each group survives. Scene rows pointing at
        // removed details are deleted, not moved to the kept row.
        logger.info("clearCertDate...begin");
        String certEntity = SITCertCommonHelper.getCertEntity(appId, true);
        String certSceneEntity = SITCertCommonHelper.getCertEntity(appId, false);
        HRBaseServiceHelper certHelper = new HRBaseServiceHelper(certEntity);
        // A null filter loads every detail row of the entity, so all groups are scanned in memory
        // at once.
        DynamicObject[] certArr = certHelper.query("id, pid, groupid", null);
        logger.info("clearCertDate...certArr.length={}", certArr.length);
        Map<String, List<DynamicObject>> certMap = new HashMap<>(10000);
        List<Long> waitDelCerts = new ArrayList<>(10);
        // 相同pid、groupid 进行分组
        for (DynamicObject cert : certArr) {
            // The key joins pid and group with "|", e.g. pid 5 and group G1 give "5|G1"; rows with
            // the same key are duplicates.
            String ckey = cert.getString("pid") + "|" + cert.getString("groupid");
            List<DynamicObject> certList = certMap.get(ckey);
            if (certList == null) {
                certList = new ArrayList<>(10);
                certMap.put(ckey, certList);
            }
            certList.add(cert);
        }
        // 只保留一个，其它的全部删除
        for (List<DynamicObject> certs : certMap.values()) {
            if (certs.size() == 1) {
                continue;
            }

            // Index 0 is kept; for three rows with ids 11, 12, 13 loaded in that order, 12 and 13
            // are queued for deletion.
            for (int i = 1; i < certs.size(); i++) {
                waitDelCerts.add(certs.get(i).getLong("id"));
            }
        }

        // Nothing is deleted and no transaction is opened when no duplicates exist.
        if (waitDelCerts.isEmpty()) {
            logger.info("clearCertDate...no waitDelCerts");
            return;
        }

        //开启新事务
        try (TXHandle td = TX.requiresNew()) {
            // Detail and scene deletions run in a new transaction that commits independently of
            // any caller transaction.
            certHelper.delete(waitDelCerts.toArray());
            HRBaseServiceHelper certSceneHelper = new HRBaseServiceHelper(certSceneEntity);
            // Scene rows are matched on their certdetail reference to the deleted ids, so none are
            // left pointing at a removed detail.
            QFilter detailFilter = new QFilter("certdetail", "in", waitDelCerts);
            certSceneHelper.deleteByFilter(new QFilter[] {detailFilter});
            td.commit();
        }

        logger.info("clearCertDate...end");
    }

}
