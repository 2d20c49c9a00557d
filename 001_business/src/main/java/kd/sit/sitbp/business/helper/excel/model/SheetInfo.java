/*
 * Configures one sheet for export: its name, the data key used to fetch rows from a DataProvider,
 * the head bar, and the rows where the head and body start. The POI sheet and the cached body
 * styles are runtime-only state; transient and JSONField(serialize = false) keep them out of
 * serialization.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Sheet 配置：名称、数据标识、标题栏与起始行
 */
public class SheetInfo {

    private final String name;
    private final HeadCellBar headCellBar;
    // 从 DataProvider 取数的标识
    private String dataKey = "defaultData";
    /**
     * Zero-based row where the head area starts; 0 unless set.
     */
    private int headRow;
    // 内容起始行，小于 0 时紧接标题区
    private int bodyRow = -1;
    /**
     * True by default.
     */
    private boolean needFillHead = true;
    @JSONField(serialize = false)
    private transient Map<String, CellStyle> bodyCellStyleMap;
    @JSONField(serialize = false)
    private transient Sheet sheet;

    public SheetInfo(String name, HeadCellBar headCellBar) {
        this.name = name;
        this.headCellBar = headCellBar;
    }

    public int getBodyRow() {
        // An explicitly set body row wins, and 0 counts as set.
        if (bodyRow >= 0) {
            return bodyRow;
        }
        // Otherwise the body follows the head: head row 2 with a 3-row head gives body row 5;
        // without a head bar the body starts at the head row itself.
        return headCellBar == null ? headRow : headRow + headCellBar.headRowCount();
    }

    public void setBodyRow(int bodyRow) {
        this.bodyRow = bodyRow;
    }

    public String getName() {
        return name;
    }

    public HeadCellBar getHeadCellBar() {
        return headCellBar;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public int getHeadRow() {
        return headRow;
    }

    public void setHeadRow(int headRow) {
        this.headRow = headRow;
    }

    public boolean isNeedFillHead() {
        return needFillHead;
    }

    public void setNeedFillHead(boolean needFillHead) {
        this.needFillHead = needFillHead;
    }

    @JSONField(serialize = false)
    public Map<String, CellStyle> getBodyCellStyleMap() {
        return bodyCellStyleMap;
    }

    public void setBodyCellStyleMap(Map<String, CellStyle> bodyCellStyleMap) {
        this.bodyCellStyleMap = bodyCellStyleMap;
    }

    @JSONField(serialize = false)
    public Sheet getSheet() {
        return sheet;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }
}
