/*
 * Repairs the inherit path of a form metadata extension. It checks that the parent form's stored
 * path matches the expected path, rewrites the extension's deploy files by text substitution,
 * redeploys them, and rebuilds runtime metadata. A small XML reader flattens the first deploy file
 * into a map from element name to text. That map supplies the inherit path and the modify-date and
 * version values that are replaced.
 */
package kd.sit.sitbp.business.meta;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * @description: 元数据处理相关的帮助类
 */
public class MetaDataHelper {

    private static final Log logger = LogFactory.getLog(MetaDataHelper.class);

    private MetaDataHelper() {
    }

    /**
     * 替换掉扩展的inheritPath数据
     * 1.判断当前真实业务实体的继承路径是否更新
     * 2.判断对应扩展的业务实体数据的继承路径是否已经更新
     * 3.若未更新,则重刷元数据的继承路径
     */
    public static void replaceOldInheritPath(String entityName, String currParentInheritPath) {

        // Each lookup below goes through the form metadata table, first by form number and then by
        // parent and master ids.
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("bos_formmeta");
        QFilter filter = new QFilter("number", "=", entityName);

        DynamicObject formMetaDy = helper.loadDynamicObject(filter.toArray());
        if (formMetaDy == null) {
            logger.error("MetaDataHelper.replaceOldInheritPath: {} does not exists.", entityName);
            throw new KDBizException(entityName + " does not exists.");
        }
        String srcCfgMetaId = formMetaDy.getString("id");

        // An extension is a row whose parent id and master id both equal the source form id and
        // whose isv differs from the fixed value.
        filter = new QFilter("parentid", "=", srcCfgMetaId);
        filter.and("masterid", "=", srcCfgMetaId);
        filter.and("isv", "!=", "kingdee");

        DynamicObject extFormMetaDy = helper.loadDynamicObject(filter.toArray());
        // With no extension found, the method does nothing.
        if (extFormMetaDy != null) {
            String srcInheritPath = formMetaDy.getString("inheritpath");
            // The parent form must already carry the expected path; otherwise the child cannot be
            // rebuilt from it.
            if (!HRStringUtils.equals(currParentInheritPath, srcInheritPath)) {
                logger.error("MetaDataHelper.replaceOldInheritPath: {} does not upgrade.",
                        entityName);
                throw new KDBizException(entityName + " does not upgrade.");
            }

            // The child's path is the parent's path plus the parent's id; for example, "a,b" and
            // id "c" give "a,b,c".
            String targetInheritPath = srcInheritPath + "," + srcCfgMetaId;

            String oldInheritPath = extFormMetaDy.getString("inheritpath");
            if (!HRStringUtils.equals(oldInheritPath, targetInheritPath)) {
                // A new transaction is opened, so the redeploy commits or rolls back on its own;
                // the required transaction inside resetChildParent joins it.
                TXHandle txHandle = TX.requiresNew();
                try {
                    resetChildParent(extFormMetaDy.getString("id"), oldInheritPath, targetInheritPath);
                } catch (Exception exception) {
                    logger.error("MetaDataHelper.replaceOldInheritPath, resetChildParent failed, error info is :",
                            exception);
                    txHandle.markRollback();
                    throw exception;
                } finally {
                    txHandle.close();
                }

                // Reloading from the database confirms that the redeploy actually changed the
                // stored path.
                extFormMetaDy = helper.loadSingle(extFormMetaDy.getString("id"));
                oldInheritPath = extFormMetaDy.getString("inheritpath");
                if (!HRStringUtils.equals(oldInheritPath, targetInheritPath)) {
                    logger.error("MetaDataHelper.replaceOldInheritPath: inheritPath is error.");
                    throw new KDBizException("must update " + entityName + " meta file first!");
                }
            }
        }
    }

    /**
     * 替换部署文件中的继承路径，重新部署元数据并重建运行时元数据
     *
     * @param formId formId
     * @param oldInheritPath oldInheritPath
     * @param newInheritPath newInheritPath
     */
    public static void resetChildParent(String formId, String oldInheritPath, String newInheritPath) {
        String bizAppId = MetadataDao.getAppIdFromUnitrel(formId);
        String bizUnitId = MetadataDao.getUnitIdFromUnitrel(formId);

        TXHandle tx = TX.required();

        try {

            // The current time in milliseconds becomes the new text for both the modify date and
            // the version.
            String nowDateLong = String.valueOf(System.currentTimeMillis());
            List<DeployFile> list = MetadataDao.getFormDeployFile(formId);
            if (!CollectionUtils.isEmpty(list)) {

                // If parsing fails, the map is empty and both date replacements are skipped.
                Map<String, String> xmlMap = getXmlMap(formId);
                String modifyDate = xmlMap.get("ModifyDate");
                String version = xmlMap.get("Version");

                for (DeployFile deployFile : list) {
                    // String.replace substitutes every occurrence of the old path text anywhere in
                    // the file content.
                    String dymMetaNew = deployFile.getFileContent().replace(oldInheritPath, newInheritPath);

                    if (!StringUtils.isBlank(modifyDate)) {
                        dymMetaNew = dymMetaNew.replace(modifyDate, nowDateLong);
                    }
                    if (!StringUtils.isBlank(version)) {
                        dymMetaNew = dymMetaNew.replace(version, nowDateLong);
                    }

                    // Each deploy file of the form is redeployed under the form's own unit and
                    // app.
                    MetadataDao.deployMetadata(dymMetaNew, bizUnitId, bizAppId);
                }
            }
        } catch (Exception ex) {
            // Any failure rolls back all files deployed so far and is rethrown.
            tx.markRollback();

            logger.error("MetaDataHelper.resetChildParent: ", ex);
            throw ex;
        } finally {
            tx.close();
        }

        // Runtime metadata is cleared and rebuilt only after the transaction closes without error.
        List<String> formIdList = new ArrayList<>();
        formIdList.add(formId);
        MetadataDao.clearSubRuntimeMeta(formIdList);
        MetadataDao.rebuildRuntimeMetaById(formId);
    }

    /**
     * 获取当前实体的继承路径
     *
     * @param formId formId
     * @return java.lang.String
     */
    public static String getInheritPath(String formId) {

        // The result is null when the file has no InheritPath element or could not be parsed.
        Map<String, String> xmlMap = getXmlMap(formId);
        return xmlMap.get("InheritPath");
    }

    private static Map<String, String> getXmlMap(String formId) {
        // Only the first deploy file is read, and an empty list makes get(0) throw.
        List<DeployFile> formDeployFile = MetadataDao.getFormDeployFile(formId);
        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        try {
            return xmlToMap(formDeployFile.get(0).getFileContent(), "utf-8");
        } catch (UnsupportedEncodingException | DocumentException ex) {
            logger.error("MetaDataHelper.getXmlMap: ", ex);
            return Collections.emptyMap();
        }
    }

    private static Map<String, String> xmlToMap(String xml, String charset) throws UnsupportedEncodingException, DocumentException {
        Map<String, String> respMap = new HashMap<>(16);

        SAXReader reader = new SAXReader();
        disableExternalEntities(reader);
        // The text is encoded with the given charset and parsed from bytes in memory.
        Document doc = reader.read(new ByteArrayInputStream(xml.getBytes(charset)));
        Element root = doc.getRootElement();
        xmlToMap(root, respMap);

        return respMap;
    }

    // 禁止解析外部实体与外部DTD
    private static void disableExternalEntities(SAXReader reader) {
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // If the parser does not support a feature, the failure is only logged and parsing
            // continues.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            logger.warn("MetaDataHelper.disableExternalEntities: ", ex);
        }
    }

    private static Map<String, String> xmlToMap(Element tmpElement, Map<String, String> respMap) {
        // Text-only elements are stored under their own name, so a later element with the same
        // name overwrites an earlier one, and attributes are ignored. For example,
        // <R><A>1</A><B><A>2</A></B></R> yields {A=2}.
        if (tmpElement.isTextOnly()) {
            respMap.put(tmpElement.getName(), tmpElement.getText());
            return respMap;
        }

        for (Iterator<Element> iterator = tmpElement.elementIterator(); iterator.hasNext();) {
            Element element = iterator.next();
            xmlToMap(element, respMap);
        }

        return respMap;
    }
}
