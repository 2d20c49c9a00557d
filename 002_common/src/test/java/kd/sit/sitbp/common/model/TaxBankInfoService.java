/*
 * Implements TaxFileInfoService for bank details in tfi_taxbank. It loads rows through
 * BusinessDataServiceHelper by their taxfile reference and saves through SaveServiceHelper.
 * Lookups return maps keyed by bank id or by file id, validate flags rows with an empty bank name,
 * and operate marks rows as published. The refuse flag turns abandon and delete into failures.
 */
package kd.sit.sitbp.common.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.common.api.TaxFileInfoService;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 测试用的个税档案附属信息服务：档案的银行信息（tfi_taxbank），存于替身的内存存储
 */
public class TaxBankInfoService implements TaxFileInfoService {

    /**
     * Package-private so the factory test can register metadata and look the service up under this
     * number.
     */
    static final String ENTITY = "tfi_taxbank";

    /** 为 true 时作废、删除失败 */
    boolean refuse;

    /**
     * Loads id, taxfile and bankname for every bank whose file id is in the given collection.
     */
    private static DynamicObject[] banksOf(Collection<Long> fileIds) {
        return BusinessDataServiceHelper.load(ENTITY, "id,taxfile,bankname", new QFilter("taxfile", "in", fileIds).toArray());
    }

    /**
     * Copies only the requested properties into a new map, with one entry per name.
     */
    private static Map<String, Object> propsOf(DynamicObject bank, Set<String> props) {
        Map<String, Object> map = new HashMap<>();
        for (String prop : props) {
            map.put(prop, bank.get(prop));
        }
        return map;
    }

    public int priority() {
        return 1;
    }

    public String entityNumber() {
        return ENTITY;
    }

    public String supportAppId() {
        // The factory only offers this service for the tfi_app application; the factory test shows
        // another app finding nothing.
        return "tfi_app";
    }

    public String generaName() {
        return "bank";
    }

    /**
     * Maps the general name bank to the bankname property, so bank.name becomes bankname.name in
     * the factory's property groups.
     */
    public Map<String, String> propMappings() {
        return Collections.singletonMap("bank", "bankname");
    }

    /**
     * Returns null when the file has no bank; otherwise it returns the id and bankname of the
     * first row loaded.
     */
    public Map<String, Object> findKeyInfoByFileBoId(DynamicObject taxFile) {
        DynamicObject[] banks = banksOf(Collections.singleton(taxFile.getLong("id")));
        return banks.length == 0 ? null : propsOf(banks[0], new java.util.HashSet<>(java.util.Arrays.asList("id", "bankname")));
    }

    public Map<String, Object> findMapByVid(long vid, Set<String> props) {
        return propsOf(BusinessDataServiceHelper.loadSingle(vid, ENTITY, "id,bankname"), props);
    }

    public Map<Long, Map<String, Object>> findInfoByVidSet(Set<Long> vIds, Set<String> props) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject bank : BusinessDataServiceHelper.load(ENTITY, "id", new QFilter("id", "in", vIds).toArray())) {
            result.put(bank.getLong("id"), propsOf(bank, props));
        }
        return result;
    }

    /**
     * Keyed by the owning file id, so when two banks share a file the one loaded later overwrites
     * the earlier one.
     */
    public Map<Long, Map<String, Object>> findInfoByVidSetResultByFile(Set<Long> vIds, Set<String> props) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject bank : BusinessDataServiceHelper.load(ENTITY, "id", new QFilter("id", "in", vIds).toArray())) {
            result.put(bank.getLong("taxfile.id"), propsOf(bank, props));
        }
        return result;
    }

    /**
     * The op context is not read, and every file id in the map is queried.
     */
    public DynamicObject[] findInfo(Map<Long, DynamicObject> taxFiles, TaxFileOpContext taxFileOpContext) {
        return banksOf(taxFiles.keySet());
    }

    public boolean isSubInfo() {
        return true;
    }

    public Long getFileId(DynamicObject info) {
        return info.getLong("taxfile.id");
    }

    public Map<Long, List<Long>> subIdToFile(Collection<DynamicObject> taxFiles) {
        return Collections.emptyMap();
    }

    public void gatherInfoFrom(TaxFileOpContext taxFileOpContext, DynamicObject[] taxFiles, Map<Long, DynamicObject> extraInfo) {
    }

    // 银行名称为空的信息校验不通过
    public OperationResult validate(Map<Long, DynamicObject> extraInfo, Map<Long, DynamicObject> taxFiles,
                                    TaxFileOpContext taxFileOpContext) {
        OperationResult result = new OperationResult();
        for (DynamicObject bank : extraInfo.values()) {
            // The error carries the bank id rather than the file id.
            if (bank.getString("bankname").isEmpty()) {
                result.addErrorInfo(new OperateInfo(bank.getLong("id"), "开户银行不能为空。"));
            }
        }
        return result;
    }

    // 发布：标记银行信息已发布
    public OperationResult operate(Map<Long, DynamicObject> extraInfo, DynamicObject[] taxFiles, TaxFileOpContext taxFileOpContext) {
        // All rows are marked first and then saved in one call, and the result returned has no
        // errors.
        for (DynamicObject bank : extraInfo.values()) {
            bank.set("published", Boolean.TRUE);
        }
        SaveServiceHelper.save(extraInfo.values().toArray(new DynamicObject[0]));
        return new OperationResult();
    }

    public BaseResult<?> abandonByFiles(Map<Long, DynamicObject> taxFiles) {
        // On success the data is the number of files passed in.
        return refuse ? BaseResult.fail("银行信息不可作废。") : BaseResult.success(taxFiles.size());
    }

    public BaseResult<?> deleteByFiles(Map<Long, DynamicObject> taxFiles) {
        return refuse ? BaseResult.fail("银行信息不可删除。") : BaseResult.success(taxFiles.size());
    }

    /**
     * The dates are not read, and each file maps to the id of the last bank loaded for it.
     */
    public Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> taxFileBoIds, Date start, Date end) {
        Map<Long, Long> result = new HashMap<>();
        for (DynamicObject bank : banksOf(taxFileBoIds)) {
            result.put(bank.getLong("taxfile.id"), bank.getLong("id"));
        }
        return result;
    }

    public Map<String, Set<String>> relatedEntityNumber() {
        return Collections.singletonMap(ENTITY, Collections.singleton("bankname"));
    }

    /**
     * The date map and props are not read, and each file maps to its last loaded bank row.
     */
    public Map<Long, DynamicObject> getRelatedInfo(Set<Long> taxFileBoIds, Map<Long, Date> taxFileBoIdAndBsed, Set<String> props) {
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject bank : banksOf(taxFileBoIds)) {
            result.put(bank.getLong("taxfile.id"), bank);
        }
        return result;
    }
}
