/*
 * Immutable holder for one batch handed out by a DataProvider: the rows, their starting offset in
 * the content area, and the data key they belong to.
 */
package kd.sit.sitbp.business.helper.dataprovider;

import java.util.List;

import kd.sit.sitbp.common.api.DataBatch;

/**
 * 一批数据：列表、在内容区的起始偏移与数据标识
 */
public class BaseDataBatch<T> implements DataBatch<T> {

    private final List<T> dataList;
    private final int startIndex;
    private final String dataKey;

    public BaseDataBatch(List<T> dataList, int startIndex, String dataKey) {
        this.dataList = dataList;
        this.startIndex = startIndex;
        this.dataKey = dataKey;
    }

    @Override
    public String getDataKey() {
        return dataKey;
    }

    @Override
    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public boolean hasData() {
        // A null list and an empty list both count as having no data.
        return dataList != null && !dataList.isEmpty();
    }
}
