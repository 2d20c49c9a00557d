/*
 * Tests MetaDataHelper.replaceOldInheritPath, which takes a source entity key and the old inherit
 * path, then redeploys the extensions of that entity whose inherit path is out of date. Each test
 * clears DataStore and builds form metadata rows and deploy files through MetadataDao. Afterwards
 * it reads the stored path back through bos_formmeta and the file, runtime meta and app link
 * through MetadataDao. Extensions owned by kingdee are not touched.
 */
package kd.sit.sitbp.business.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DataStore;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MetaDataHelperTest {

    /**
     * The ModifyDate and Version markers let a test see whether the redeploy rewrote the file.
     */
    private static String xml(String formId, String inheritPath) {
        return "<FormMetadata><Id>" + formId + "</Id><InheritPath>" + inheritPath + "</InheritPath>"
                + "<ModifyDate>111</ModifyDate><Version>222</Version></FormMetadata>";
    }

    // 源实体 e1（继承路径 ID01）及其扩展 extId（继承路径 extPath、部署文件中为 filePath）
    private static void setUp(String extId, String extPath, String filePath) {
        MetadataDao.saveFormMeta("S1", "e1", "P0", "S1", "kingdee", "ID01");
        MetadataDao.saveFormMeta(extId, "e1_ext", "S1", "S1", "isv1", extPath);
        MetadataDao.putDeployFile(extId, "app1", "unit1", xml(extId, filePath));
    }

    private static String rowPath(String formId) {
        // The path is read from the stored bos_formmeta row, so the asserts check persisted state.
        return HRBaseServiceHelper.create("bos_formmeta").loadSingle(formId).getString("inheritpath");
    }

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    @Test
    void redeploysTheExtensionWithTheUpgradedInheritPath() {
        setUp("X1", "ID01", "ID01");

        // The upgraded path is the old ID01 with ,S1 appended.
        MetaDataHelper.replaceOldInheritPath("e1", "ID01");

        assertEquals("ID01,S1", rowPath("X1"));
        assertEquals("ID01,S1", MetaDataHelper.getInheritPath("X1"));
        String deployed = MetadataDao.getFormDeployFile("X1").get(0).getFileContent();
        // The redeployed file no longer carries the 111 and 222 markers, the runtime meta equals
        // that file, and the app id app1 is taken from the deploy file's unit relation.
        assertFalse(deployed.contains("<ModifyDate>111<") || deployed.contains("<Version>222<"));
        assertEquals(deployed, MetadataDao.getRuntimeMeta("X1"));
        assertEquals("app1", MetadataDao.getAppIdFromUnitrel("X1"));
    }

    @Test
    void leavesAnUpToDateOrUnextendedFormAlone() {
        setUp("X2", "ID01,S1", "ID01,S1");
        MetaDataHelper.replaceOldInheritPath("e1", "ID01");
        // The path already reads ID01,S1, so no runtime meta is written and the file keeps its
        // markers.
        assertNull(MetadataDao.getRuntimeMeta("X2"));
        assertTrue(MetadataDao.getFormDeployFile("X2").get(0).getFileContent().contains("<ModifyDate>111<"));

        // kingdee 的扩展不算扩展
        DataStore.clear();
        MetadataDao.saveFormMeta("S1", "e1", "P0", "S1", "kingdee", "ID01");
        MetadataDao.saveFormMeta("K1", "e1_kd", "S1", "S1", "kingdee", "ID01");
        MetadataDao.putDeployFile("K1", "app1", "unit1", xml("K1", "ID01"));
        MetaDataHelper.replaceOldInheritPath("e1", "ID01");
        // An extension owned by kingdee keeps path ID01 even though it matches the old path.
        assertEquals("ID01", rowPath("K1"));
    }

    @Test
    void refusesAnUnknownOrNotUpgradedEntity() {
        setUp("X3", "ID01", "ID01");
        // The message for an unknown entity key is built as "<key> does not exists.".
        assertEquals("nope does not exists.",
                assertThrows(KDBizException.class, () -> MetaDataHelper.replaceOldInheritPath("nope", "ID01")).getMessage());
        // Old path Q does not match e1's path, so the call throws and the stored path of X3 stays
        // ID01.
        assertEquals("e1 does not upgrade.",
                assertThrows(KDBizException.class, () -> MetaDataHelper.replaceOldInheritPath("e1", "Q")).getMessage());
        assertEquals("ID01", rowPath("X3"));
    }

    @Test
    void asksForTheMetaFileWhenRedeployingDoesNotFixThePath() {
        // 部署文件中的继承路径已过期，替换不到
        setUp("X4", "ID01", "ID00");
        KDBizException e = assertThrows(KDBizException.class, () -> MetaDataHelper.replaceOldInheritPath("e1", "ID01"));
        // After the throw, the stored row holds the file's stale ID00 rather than ID01, so the row
        // is rewritten from the deploy file before the check fails.
        assertEquals("must update e1 meta file first!", e.getMessage());
        assertEquals("ID00", rowPath("X4"));
    }
}
