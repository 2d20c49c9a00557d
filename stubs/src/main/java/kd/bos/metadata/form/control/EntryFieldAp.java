/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.control.EntryFieldAp: a field column of an entry grid; holds its field and settings and describes itself as grid columns (createColumns). */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.Tips;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldAp extends ControlAp<EntryFieldAp> {
    private Field<?> field;
    private boolean freeze;
    private Tips ctlTips;

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        setProperty("quickAddNew", quickAddNew);
    }

    public void setLock(String lock) {
        setProperty("lock", lock);
    }

    public void setVisible(String visible) {
        setProperty("visible", visible);
    }

    public void setHyperlink(boolean hyperlink) {
        setProperty("hyperlink", hyperlink);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        setProperty("fireUpdEvt", fireUpdEvt);
    }

    public void setShowTitle(boolean showTitle) {
        setProperty("showTitle", showTitle);
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        setProperty("noDisplayScaleZero", noDisplayScaleZero);
    }

    public void setMask(String mask) {
        setProperty("mask", mask);
    }

    public void setDisplayFormatString(String displayFormatString) {
        setProperty("displayFormatString", displayFormatString);
    }

    // 一列：已设置的属性，加上字段的编辑器描述
    public List<Object> createColumns() {
        Map<String, Object> column = new LinkedHashMap<>(createControl());
        if (field != null) {
            column.put("editor", field.createEditor());
        }
        List<Object> columns = new ArrayList<>();
        columns.add(column);
        return columns;
    }
}
