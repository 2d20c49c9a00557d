/*
 * Holds every head cell of a sheet, including grouped multi-level cells, together with bar-wide
 * settings for styles, head writing, orientation and content row height.
 * getContentHeadCellInfoList picks out the cells bound to a value property, and headRowCount gives
 * how many rows the head area takes up.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.ArrayList;
import java.util.List;

import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleFactory;

/**
 * 标题栏：全部标题单元格（含多级分组标题）及其默认样式
 */
public class HeadCellBar {

    /**
     * Kept as passed in, not copied; getHeadCellInfoList returns this same list.
     */
    private final List<HeadCellInfo> headCellInfoList;
    private String headCellStyleName = CellStyleFactory.HEAD;
    private String bodyCellStyleName = CellStyleFactory.BODY;
    // 为 false 时只设置列样式，不写标题文字（模板已有标题）
    private boolean headShouldWritten = true;
    // 为 false 时行列互换
    private boolean horizontal = true;
    private int contentRowHeight;

    public HeadCellBar(List<HeadCellInfo> headCellInfoList) {
        this.headCellInfoList = headCellInfoList;
    }

    /**
     * Counts every cell, group cells and content cells alike.
     */
    public int size() {
        return headCellInfoList.size();
    }

    // 内容列
    public List<HeadCellInfo> getContentHeadCellInfoList() {
        // Keeps the list's order, so content columns come out in the order the cells were given.
        List<HeadCellInfo> result = new ArrayList<>(headCellInfoList.size());
        for (HeadCellInfo cellInfo : headCellInfoList) {
            if (cellInfo.isContent()) {
                result.add(cellInfo);
            }
        }
        return result;
    }

    // 标题区占用的行数
    public int headRowCount() {
        int count = 0;
        for (HeadCellInfo cellInfo : headCellInfoList) {
            // A cell's bottom edge is its row plus its span. For example, a group cell at row 0
            // with span 1 and leaf cells at row 1 with span 1 give max(1, 2) = 2 rows; an empty
            // list gives 0.
            count = Math.max(count, cellInfo.getRowNum() + cellInfo.getRowSpan());
        }
        return count;
    }

    public List<HeadCellInfo> getHeadCellInfoList() {
        return headCellInfoList;
    }

    public String getHeadCellStyleName() {
        return headCellStyleName;
    }

    public void setHeadCellStyleName(String headCellStyleName) {
        this.headCellStyleName = headCellStyleName;
    }

    public String getBodyCellStyleName() {
        return bodyCellStyleName;
    }

    public void setBodyCellStyleName(String bodyCellStyleName) {
        this.bodyCellStyleName = bodyCellStyleName;
    }

    public boolean isHeadShouldWritten() {
        return headShouldWritten;
    }

    public void setHeadShouldWritten(boolean headShouldWritten) {
        this.headShouldWritten = headShouldWritten;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public int getContentRowHeight() {
        return contentRowHeight;
    }

    public void setContentRowHeight(int contentRowHeight) {
        this.contentRowHeight = contentRowHeight;
    }
}
