/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.ControlTypes: rebuilds a control tree from its JSON; each object names its class in "type" (simple name, looked up in kd.bos.list, kd.bos.form.container, kd.bos.form.control) and carries "key", "items" and, for list columns, "listFieldKey", "caption" (text or {language: text}), "seq", "displayFormatString". */
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.DateListColumn;
import kd.bos.list.ListColumn;

public class ControlTypes {

    private static final String[] PACKAGES = {"kd.bos.list.", "kd.bos.form.container.", "kd.bos.form.control."};

    public static Object fromJsonString(String json) {
        return toControl(JSON.parseObject(json));
    }

    private static Control toControl(JSONObject json) {
        Control control = newControl(json.getString("type"));
        control.setKey(json.getString("key"));
        if (control instanceof ListColumn) {
            ListColumn column = (ListColumn) control;
            column.setListFieldKey(json.getString("listFieldKey"));
            column.setSeq(json.getIntValue("seq"));
            Object caption = json.get("caption");
            column.setCaption(caption instanceof JSONObject ? LocaleString.fromMap((JSONObject) caption)
                    : new LocaleString(caption == null ? null : caption.toString()));
        }
        if (control instanceof DateListColumn) {
            ((DateListColumn) control).setDisplayFormatString(json.getString("displayFormatString"));
        }
        JSONArray items = json.getJSONArray("items");
        if (control instanceof Container && items != null) {
            for (int i = 0; i < items.size(); i++) {
                ((Container) control).getItems().add(toControl(items.getJSONObject(i)));
            }
        }
        return control;
    }

    private static Control newControl(String type) {
        for (String pkg : PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // 继续在下一个包中查找
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create control " + type, e);
            }
        }
        throw new IllegalArgumentException("unknown control type " + type);
    }
}
