package kd.sit.sitbp.common.api;

import java.util.List;

/**
 * 一批待导出的数据
 */
public interface DataBatch<T> {

    // 数据标识，对应 Sheet 的 dataKey
    String getDataKey();

    /**
     * Row i of this list sits at getStartIndex() + i, counted from where the content starts.
     */
    List<T> getDataList();

    // 本批第一条数据相对内容起始行的偏移
    int getStartIndex();

    boolean hasData();
}
