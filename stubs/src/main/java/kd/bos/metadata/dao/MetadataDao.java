/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.dao.MetadataDao: the design-time metadata repository: the bos_formmeta rows in the store, each form's app/unit relation and deploy file, deployment (which writes the deployed InheritPath back to the form's row) and the runtime metadata rebuilt from the deploy file. saveFormMeta and putDeployFile are set-up entry points, getRuntimeMeta reads back. */
package kd.bos.metadata.dao;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.deploy.DeployFile;

public class MetadataDao {
    private static final String FORM_META = "bos_formmeta";
    // 表单 id -> 所属应用、业务单元与部署文件
    private static final Map<String, FormDeploy> FORMS = new ConcurrentHashMap<>();
    // 表单 id -> 重建出的运行时元数据（部署文件内容）
    private static final Map<String, String> RUNTIME_META = new ConcurrentHashMap<>();

    private static final class FormDeploy {
        private final String appId;
        private final String unitId;
        private final DeployFile file;

        private FormDeploy(String appId, String unitId, String xml) {
            this.appId = appId;
            this.unitId = unitId;
            this.file = new DeployFile(xml);
        }
    }

    // 置入入口：保存一行 bos_formmeta（表单 id 为文本）
    public static void saveFormMeta(String id, String number, String parentId, String masterId, String isv, String inheritPath) {
        DynamicObject row = new DynamicObject(formMetaType());
        row.set("id", id);
        row.set("number", number);
        row.set("parentid", parentId);
        row.set("masterid", masterId);
        row.set("isv", isv);
        row.set("inheritpath", inheritPath);
        DataStore.save(row);
    }

    // 置入入口：表单所属应用、业务单元及其部署文件（不经部署，不回写 bos_formmeta）
    public static void putDeployFile(String formId, String appId, String unitId, String xml) {
        FORMS.put(formId, new FormDeploy(appId, unitId, xml));
    }

    public static String getRuntimeMeta(String formId) {
        return RUNTIME_META.get(formId);
    }

    public static String getAppIdFromUnitrel(String formId) {
        FormDeploy form = FORMS.get(formId);
        return form == null ? null : form.appId;
    }

    public static String getUnitIdFromUnitrel(String formId) {
        FormDeploy form = FORMS.get(formId);
        return form == null ? null : form.unitId;
    }

    public static List<DeployFile> getFormDeployFile(String formId) {
        FormDeploy form = FORMS.get(formId);
        return form == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(form.file));
    }

    // 部署：按 XML 中的 <Id> 找到表单，替换其部署文件，并把 <InheritPath> 回写到其 bos_formmeta 行
    public static void deployMetadata(String xml, String unitId, String appId) {
        Document doc = parse(xml);
        String formId = text(doc, "Id");
        if (formId == null || formId.isEmpty()) {
            throw new KDBizException("deploy file has no <Id>.");
        }
        FORMS.put(formId, new FormDeploy(appId, unitId, xml));
        DynamicObject row = DataStore.load(FORM_META, formId);
        if (row != null) {
            row.set("inheritpath", text(doc, "InheritPath"));
            DataStore.save(row);
        }
    }

    public static void clearSubRuntimeMeta(List<String> formIds) {
        for (String formId : formIds) {
            RUNTIME_META.remove(formId);
        }
    }

    public static void rebuildRuntimeMetaById(String formId) {
        // 没有部署文件的表单没有可重建的运行时元数据
        FormDeploy form = FORMS.get(formId);
        if (form != null) {
            RUNTIME_META.put(formId, form.file.getFileContent());
        }
    }

    // bos_formmeta 的实体类型：未登记时登记，已登记的补上缺少的字段（表单 id 为文本）
    private static synchronized MainEntityType formMetaType() {
        MainEntityType type;
        try {
            type = EntityMetadataCache.getDataEntityType(FORM_META);
        } catch (KDBizException e) {
            type = new MainEntityType(FORM_META);
            type.addProp("id", new TextProp());
            EntityMetadataCache.register(type);
        }
        for (String field : new String[] {"number", "parentid", "masterid", "isv", "inheritpath"}) {
            if (!type.getProperties().containsKey(field)) {
                type.addProp(field, new TextProp());
            }
        }
        return type;
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new KDBizException("deploy file is not valid XML: " + e.getMessage());
        }
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
