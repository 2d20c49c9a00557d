/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.ContainerAp: a design-time container; holds its child controls and flex layout, and gives them back in its client metadata. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ContainerAp<T> extends ControlAp<T> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setDirection(String direction) {
        setProperty("direction", direction);
    }

    public void setWrap(boolean wrap) {
        setProperty("wrap", wrap);
    }

    public void setAlignItems(String alignItems) {
        setProperty("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        setProperty("justifyContent", justifyContent);
    }

    public void setOverflow(String overflow) {
        setProperty("overflow", overflow);
    }

    public void setCollapsible(boolean collapsible) {
        setProperty("collapsible", collapsible);
    }

    // 客户端元数据带上子控件的元数据
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp<?> item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
