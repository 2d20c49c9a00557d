/*
 * Describes one head cell: where it sits and how far it spans in the head area, its label, and,
 * when a value property is set, how the column under it is read, typed, wrapped, styled and given
 * a drop-down list. isContent marks such bound cells, and getPosFlag gives a row_col key. The two
 * special-style checks tell whether a cell sets its own head or body style beyond the bar's
 * defaults.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 标题单元格；绑定了取值属性的是内容列
 */
public class HeadCellInfo {

    // 标题区内的行号与列号（从 0 开始）
    private final int rowNum;
    private final int colNum;
    /**
     * A span of 1 means the cell covers only its own row; HeadCellBar.headRowCount adds this value
     * to rowNum to find the height of the head area.
     */
    private int rowSpan = 1;
    /**
     * Number of columns covered, counted from colNum; 1 by default.
     */
    private int colSpan = 1;
    private final String i18nDesc;
    // 数据取值属性，如 "name" 或 "org.name"
    private final String valueProp;
    // DataTypeEnum 名称，为空时按字符串写入
    private final String dataType;
    private String headValueWrapper;
    private String bodyValueWrapper;
    private String headStyleName;
    /**
     * Override map for CellStyleFactory, with keys such as bold, fontColor or align; an empty map
     * counts as no override in needHeadSpecialStyle.
     */
    private Map<String, Object> headStyleParam;
    private String bodyStyleName;
    private Map<String, Object> bodyStyleParam;
    private String comment;
    /**
     * Values offered as a drop-down list for this column.
     */
    private List<String> dropDownVals;
    private int width;
    /**
     * Held as a short, matching the row-height type POI uses.
     */
    private short height;
    // 相邻行值相同时纵向合并
    private boolean mergeRowWithSameValue;

    public HeadCellInfo(int rowNum, int colNum, String i18nDesc, String valueProp, String dataType) {
        this.rowNum = rowNum;
        this.colNum = colNum;
        this.i18nDesc = i18nDesc;
        this.valueProp = valueProp;
        this.dataType = dataType;
    }

    /**
     * A null or empty value property makes the cell head-only, with no column of data under it.
     */
    public boolean isContent() {
        return StringUtils.isNotEmpty(valueProp);
    }

    // 单元格位置标识，用于缓存内容样式
    public String getPosFlag() {
        // Row 1, column 3 gives "1_3"; the key tells cells apart only as long as no two cells
        // share a position.
        return rowNum + "_" + colNum;
    }

    public boolean needHeadSpecialStyle() {
        // True when a style name is set or the override map is non-empty; a null map and an empty
        // map both count as none.
        return StringUtils.isNotEmpty(headStyleName) || (headStyleParam != null && !headStyleParam.isEmpty());
    }

    public boolean needBodySpecialStyle() {
        // Same rule as needHeadSpecialStyle, applied to the body name and body map.
        return StringUtils.isNotEmpty(bodyStyleName) || (bodyStyleParam != null && !bodyStyleParam.isEmpty());
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getColNum() {
        return colNum;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public String getI18nDesc() {
        return i18nDesc;
    }

    public String getValueProp() {
        return valueProp;
    }

    public String getDataType() {
        return dataType;
    }

    public String getHeadValueWrapper() {
        return headValueWrapper;
    }

    public void setHeadValueWrapper(String headValueWrapper) {
        this.headValueWrapper = headValueWrapper;
    }

    public String getBodyValueWrapper() {
        return bodyValueWrapper;
    }

    public void setBodyValueWrapper(String bodyValueWrapper) {
        this.bodyValueWrapper = bodyValueWrapper;
    }

    public String getHeadStyleName() {
        return headStyleName;
    }

    public void setHeadStyleName(String headStyleName) {
        this.headStyleName = headStyleName;
    }

    public Map<String, Object> getHeadStyleParam() {
        return headStyleParam;
    }

    public void setHeadStyleParam(Map<String, Object> headStyleParam) {
        this.headStyleParam = headStyleParam;
    }

    public String getBodyStyleName() {
        return bodyStyleName;
    }

    public void setBodyStyleName(String bodyStyleName) {
        this.bodyStyleName = bodyStyleName;
    }

    public Map<String, Object> getBodyStyleParam() {
        return bodyStyleParam;
    }

    public void setBodyStyleParam(Map<String, Object> bodyStyleParam) {
        this.bodyStyleParam = bodyStyleParam;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getDropDownVals() {
        return dropDownVals;
    }

    public void setDropDownVals(List<String> dropDownVals) {
        this.dropDownVals = dropDownVals;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public boolean isMergeRowWithSameValue() {
        return mergeRowWithSameValue;
    }

    public void setMergeRowWithSameValue(boolean mergeRowWithSameValue) {
        this.mergeRowWithSameValue = mergeRowWithSameValue;
    }
}
