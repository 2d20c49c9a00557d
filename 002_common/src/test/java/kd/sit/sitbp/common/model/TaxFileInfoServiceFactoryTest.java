/*
 * Drives TaxFileInfoServiceFactory against saved records. @BeforeAll registers metadata for
 * tfi_taxfile and tfi_taxbank, saves two files with one bank each, and registers
 * IndividualTaxFileService for dispatch. The tests open files in a FormView and load key info for
 * the edit form. They then look up bank properties by general name, entity number and file,
 * validate and publish bank rows, and abandon or delete files. Files and banks are static and
 * shared by all tests.
 */
package kd.sit.sitbp.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.common.enums.DataEditStatusEnum;
import kd.sit.sitbp.common.util.BaseResult;

class TaxFileInfoServiceFactoryTest {

    /** iit 的个税档案微服务：返回打开档案的页面参数 */
    public static class IndividualTaxFileService {
        /**
         * Reached through the dispatch registration under sit, iit and IndividualTaxFileService;
         * opening by file sets via to file.
         */
        public Map<String, Object> taxFilePreviewFormParameter(Long region, Long fileId, Integer status, Long referFileId, String pageId) {
            return result(fileId, "file", status, pageId);
        }

        /**
         * Opening by version sets via to basic followed by the basic id, which gives basic77 in
         * the open test.
         */
        public Map<String, Object> taxFilePreviewFormParameterByVid(Long region, Long fileId, Integer status, Long basicId, String pageId) {
            return result(fileId, "basic" + basicId, status, pageId);
        }

        private static Map<String, Object> result(Long fileId, String via, Integer status, String pageId) {
            Map<String, Object> result = new HashMap<>();
            // A negative file id is treated as a missing file: the result has success false and a
            // message, and no form.
            if (fileId < 0) {
                result.put("success", false);
                result.put("message", "档案不存在。");
                return result;
            }
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("itc_taxfile");
            parameter.setParentPageId(pageId);
            parameter.setCustomParam("via", via);
            parameter.setCustomParam("status", status);
            // Success is put as the string true here and as Boolean false above; the open test
            // expects a form to be shown for the string.
            result.put("success", "true");
            result.put("data", parameter);
            return result;
        }
    }

    private static BasedataEntityType fileType;
    private static DynamicObject file1;
    private static DynamicObject file2;
    private static DynamicObject bank1;
    private static DynamicObject bank2;

    @BeforeAll
    static void declare() {
        // The file type's app id tfi_app matches the app that TaxBankInfoService supports.
        fileType = new BasedataEntityType("tfi_taxfile");
        fileType.setAppId("tfi_app");
        fileType.addProp("status", new TextProp());
        EntityMetadataCache.register(fileType);
        // published is declared because operate sets it on every bank row it publishes.
        MainEntityType bankType = new MainEntityType(TaxBankInfoService.ENTITY);
        bankType.addProp("taxfile", new BasedataProp()).setBaseEntityId("tfi_taxfile");
        bankType.addProp("bankname", new TextProp());
        bankType.addProp("published", new BooleanProp());
        EntityMetadataCache.register(bankType);

        // Metadata is registered above before any object is created or saved. file1 has a named
        // bank, while file2's bank name is empty, so file2 fails validation.
        file1 = file("C");
        file2 = file("A");
        bank1 = bank(file1, "招商银行");
        bank2 = bank(file2, "");
        DispatchServiceHelper.registerService("sit", "iit", "IndividualTaxFileService", new IndividualTaxFileService());
    }

    private static DynamicObject file(String status) {
        DynamicObject file = new DynamicObject(fileType);
        file.set("status", status);
        SaveServiceHelper.save(new DynamicObject[]{file});
        // Reloading after the save returns the object with its assigned id and its status field.
        return BusinessDataServiceHelper.loadSingle(file.getPkValue(), "tfi_taxfile", "id,status");
    }

    private static DynamicObject bank(DynamicObject file, String name) {
        DynamicObject bank = BusinessDataServiceHelper.newDynamicObject(TaxBankInfoService.ENTITY);
        bank.set("taxfile", file);
        bank.set("bankname", name);
        SaveServiceHelper.save(new DynamicObject[]{bank});
        return bank;
    }

    private static TaxBankInfoService service() {
        // The tests rely on this being the instance the factory itself calls, so setting refuse
        // here changes the factory's results.
        return (TaxBankInfoService) TaxFileInfoServiceFactory.byEntityNumber(TaxBankInfoService.ENTITY);
    }

    @Test
    void opensATaxFileThroughTheTaxFileService() {
        FormView view = new FormView("page-1");
        // WRITE reaches the service as status code 1, and the shown form's parent is this view's
        // page.
        TaxFileInfoServiceFactory.openTaxFile(file1, DataEditStatusEnum.WRITE, view, 0L);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("file", shown.getCustomParam("via"));
        assertEquals(DataEditStatusEnum.WRITE.getCode(), (int) shown.getCustomParam("status"));
        assertEquals("page-1", shown.getParentPageId());

        // 页面缓存了个税数据基础信息时按版本打开
        view.getPageCache().put("taxDataBasicForOpenTaxFile" + file1.getLong("id"), "77");
        // The cache entry put above, under the prefix followed by the file id, has the value 77,
        // which becomes the basic id for the by-version method.
        TaxFileInfoServiceFactory.openTaxFile(file1, DataEditStatusEnum.WRITE, view, 0L);
        assertEquals("basic77", view.getShownForms().get(1).getCustomParam("via"));

        DynamicObject missing = new DynamicObject(fileType);
        missing.set("id", -1L);
        // For the missing file the service's message becomes an error notification and no form is
        // added, so two forms remain.
        TaxFileInfoServiceFactory.openTaxFile(missing, DataEditStatusEnum.WRITE, view, 0L);
        assertEquals(Collections.singletonList("档案不存在。"), view.getErrorNotifications());
        assertEquals(2, view.getShownForms().size());
    }

    @Test
    void loadsTheKeyInfoOfTheSubInformationAndPassesItToTheForm() {
        Map<String, Object> relateIds = new HashMap<>();
        // Status 0 is neither DataEditStatusEnum code. The bank is loaded, its values are prefixed
        // by the entity number, and its id is recorded in relateIds.
        Map<String, Object> info = TaxFileInfoServiceFactory.loadTaxFileKeyInfo(relateIds, file1, 0);
        assertEquals(0, info.get("tfi_taxbank.editStatus"));
        assertEquals("招商银行", info.get("tfi_taxbank.bankname"));
        assertEquals(bank1.getLong("id"), relateIds.get("tfi_taxbank"));
        // The returned map holds the caller's relateIds map itself, not a copy.
        assertSame(relateIds, info.get("relateIds"));

        // 写入状态下已关联的附属信息可写
        Map<String, Object> written = TaxFileInfoServiceFactory.loadTaxFileKeyInfo(relateIds, file1, DataEditStatusEnum.WRITE.getCode());
        assertEquals(DataEditStatusEnum.CAN_WRITE.getCode(), written.get("tfi_taxbank.editStatus"));
        // In the write state the bank values are left out, and only edit status 2 is given.
        assertFalse(written.containsKey("tfi_taxbank.bankname"));

        // The same relateIds map is reused across these calls.
        Map<String, Object> byVid = TaxFileInfoServiceFactory.loadTaxFileKeyInfoByVid(relateIds, file1, 0);
        assertEquals("招商银行", byVid.get("tfi_taxbank.bankname"));

        FormShowParameter parameter = new FormShowParameter();
        // decorateFormShowParameter moves the edit status from info into the custom params, so
        // info loses that key. relateIds goes under relateFileIds, and the file's status C is
        // copied.
        TaxFileInfoServiceFactory.decorateFormShowParameter(parameter, file1, info);
        assertEquals(0, (int) parameter.getCustomParam("tfi_taxbank.editStatus"));
        assertSame(relateIds, parameter.getCustomParam("relateFileIds"));
        assertEquals("C", parameter.getCustomParam("status"));
        assertFalse(info.containsKey("tfi_taxbank.editStatus"));
    }

    @Test
    void findsPropertiesOfTheSubInformation() {
        // The prefix bank is mapped through propMappings to bankname and the suffix is kept, while
        // nosuch matches no service and is dropped.
        assertEquals(Collections.singletonMap("tfi_taxbank", Collections.singletonMap("bank.name", "bankname.name")),
                TaxFileInfoServiceFactory.propGroup(new HashSet<>(Arrays.asList("bank.name", "nosuch")), "tfi_app"));
        // Services are filtered by app id, so another app finds nothing.
        assertTrue(TaxFileInfoServiceFactory.propGroup(Collections.singleton("bank"), "other").isEmpty());

        long bankId = bank1.getLong("id");
        Map<String, Set<Long>> ids = Collections.singletonMap("bank", Collections.singleton(bankId));
        Map<String, Set<String>> props = Collections.singletonMap("bank", new HashSet<>(Collections.singleton("bankname")));
        // 通用名称也可找到服务
        assertEquals("招商银行", TaxFileInfoServiceFactory.findPropOfTaxFile("tfi_app", ids, props)
                .get("bank").get(bankId).get("bankname"));
        // Here the lookup is keyed by entity number rather than general name; the result is keyed
        // by file id and, as the test expects, includes the bank id.
        Map<String, Map<String, String>> mapped = Collections.singletonMap("tfi_taxbank",
                new HashMap<>(Collections.singletonMap("bank", "bankname")));
        Map<Long, Map<String, Object>> byFile = TaxFileInfoServiceFactory.findPropOfTaxFileResultByFile("tfi_app",
                Collections.singletonMap("tfi_taxbank", Collections.singleton(bankId)), mapped);
        assertEquals(bankId, byFile.get(file1.getLong("id")).get("id"));

        // Null dates are accepted, and the result is grouped by entity number, then by file id to
        // bank id.
        assertEquals(Collections.singletonMap(file1.getLong("id"), bankId), TaxFileInfoServiceFactory
                .findLatestVersionByFileBoIdsAndDate("tfi_app", Arrays.asList(file1.getLong("id")), null, null)
                .get("tfi_taxbank"));
        Set<Long> fileIds = Collections.singleton(file2.getLong("id"));
        assertEquals(bank2.getLong("id"), TaxFileInfoServiceFactory.getRelatedInfo(fileIds, null, "tfi_taxbank", "tfi_taxbank")
                .get(file2.getLong("id")).getLong("id"));
        // When the last argument names another entity, the result is empty.
        assertTrue(TaxFileInfoServiceFactory.getRelatedInfo(fileIds, null, "tfi_taxbank", "tfi_other").isEmpty());
    }

    @Test
    void validatesAndPublishesTheSubInformationOfSavedFiles() {
        Map<Long, DynamicObject> files = new HashMap<>();
        files.put(file1.getLong("id"), file1);
        files.put(file2.getLong("id"), file2);
        // The unsaved file with id 999 has no bank, so it adds neither a row nor a failure.
        DynamicObject unsaved = new DynamicObject(fileType);
        unsaved.set("id", 999L);
        files.put(999L, unsaved);
        TaxFileOpContext context = new TaxFileOpContext("save");
        TaxFileInfoServiceFactory.validateSubInfo(files, context);
        // Failures are keyed by file id, and only file2's empty bank name fails, although the
        // service records the error against the bank id.
        assertEquals(Collections.singletonMap(file2.getLong("id"), Collections.singletonList("开户银行不能为空。")),
                context.getTaxFileFailMsg());
        // The banks of both saved files are gathered into the context's extra info, whether they
        // pass or not.
        assertEquals(2, context.getExtraInfo().get("tfi_taxbank").size());

        // This call reuses the context that validateSubInfo filled.
        TaxFileInfoServiceFactory.invokeSubInfoOp(new DynamicObject[]{file1, file2}, context);
        assertTrue(BusinessDataServiceHelper.loadSingle(bank1.getPkValue(), "tfi_taxbank", "published").getBoolean("published"));
    }

    @Test
    void putsTheMainEntityInfoBackWhenNothingElseIsToBeOperated() {
        TaxFileOpContext context = new TaxFileOpContext("publish");
        Map<Long, DynamicObject> main = Collections.singletonMap(file1.getLong("id"), file1);
        context.addExtraInfo("tfi_taxfile", main);
        TaxFileInfoServiceFactory.invokeSubInfoOp(new DynamicObject[]{file1}, context);
        // The main entity's entry is expected to still equal the map put in before the call.
        assertEquals(main, context.getExtraInfo().get("tfi_taxfile"));
    }

    @Test
    void abandonsAndDeletesUntilAServiceRefuses() {
        // An empty list counts as a success.
        assertTrue(TaxFileInfoServiceFactory.deleteTaxFiles(Collections.emptyList()).isSuccess());
        BaseResult<?> abandoned = TaxFileInfoServiceFactory.abandonTaxFiles(Arrays.asList(file1, file2));
        assertTrue(abandoned.isSuccess());
        // The factory's success carries no data, even though the service returns the file count.
        assertNull(abandoned.getData());
        // refuse is reset in finally because the service instance is shared with the other tests.
        service().refuse = true;
        try {
            BaseResult<?> deleted = TaxFileInfoServiceFactory.deleteTaxFiles(Arrays.asList(file1));
            assertFalse(deleted.isSuccess());
            // The failure message is the refusing service's own message.
            assertEquals("银行信息不可删除。", deleted.getMessage());
        } finally {
            service().refuse = false;
        }
    }
}
