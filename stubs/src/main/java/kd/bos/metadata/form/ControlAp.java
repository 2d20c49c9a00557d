/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.ControlAp: the design-time description of a control; holds what is set on it and gives it back as client metadata (createControl). */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp<T> {
    // 已设置的控件属性，按设置顺序
    private final Map<String, Object> properties = new LinkedHashMap<>();

    protected void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String getKey() {
        return (String) properties.get("key");
    }

    public void setKey(String key) {
        setProperty("key", key);
    }

    public void setId(String id) {
        setProperty("id", id);
    }

    public void setName(LocaleString name) {
        setProperty("name", name);
    }

    public void setWidth(LocaleString width) {
        setProperty("width", width);
    }

    public void setHeight(LocaleString height) {
        setProperty("height", height);
    }

    public void setBackColor(String backColor) {
        setProperty("backColor", backColor);
    }

    public void setForeColor(String foreColor) {
        setProperty("foreColor", foreColor);
    }

    public void setHidden(boolean hidden) {
        setProperty("hidden", hidden);
    }

    public void setTextAlign(String textAlign) {
        setProperty("textAlign", textAlign);
    }

    public void setFontSize(int fontSize) {
        setProperty("fontSize", fontSize);
    }

    public void setGrow(int grow) {
        setProperty("grow", grow);
    }

    public void setShrink(int shrink) {
        setProperty("shrink", shrink);
    }

    public void setZIndex(int zIndex) {
        setProperty("zIndex", zIndex);
    }

    public void setMarginTop(String margin) {
        setProperty("marginTop", margin);
    }

    public void setMarginBottom(String margin) {
        setProperty("marginBottom", margin);
    }

    public void setMarginLeft(String margin) {
        setProperty("marginLeft", margin);
    }

    public void setMarginRight(String margin) {
        setProperty("marginRight", margin);
    }

    public void setPaddingTop(String padding) {
        setProperty("paddingTop", padding);
    }

    public void setPaddingBottom(String padding) {
        setProperty("paddingBottom", padding);
    }

    public void setPaddingLeft(String padding) {
        setProperty("paddingLeft", padding);
    }

    public void setBorderLeft(String border) {
        setProperty("borderLeft", border);
    }

    // 客户端元数据：已设置的属性（多语言取当前语言文本）
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            Object value = property.getValue();
            control.put(property.getKey(), value instanceof LocaleString ? value.toString() : value);
        }
        return control;
    }
}
