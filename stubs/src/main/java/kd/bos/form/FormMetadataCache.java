/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.FormMetadataCache: the list-page metadata of each entity, {"BillList": JSON of the list control}; putListMeta is the set-up entry point. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {

    private static final Map<String, String> LIST_META = new ConcurrentHashMap<>();

    public static Map<String, Object> getListMeta(String entityName) {
        String billList = LIST_META.get(entityName);
        if (billList == null) {
            return null;
        }
        Map<String, Object> meta = new HashMap<>(2);
        meta.put("BillList", billList);
        return meta;
    }

    public static void putListMeta(String entityName, String billListJson) {
        LIST_META.put(entityName, billListJson);
    }
}
