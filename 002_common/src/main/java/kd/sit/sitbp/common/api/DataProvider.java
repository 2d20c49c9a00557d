/*
 * Supplies export data for a data key one batch at a time, with a completion call for each batch.
 */
package kd.sit.sitbp.common.api;

/**
 * 按数据标识逐批提供导出数据
 */
public interface DataProvider {

    boolean hasNextData(String dataKey);

    DataBatch<?> getNextData(String dataKey);

    // 一批数据处理完成
    void completeBatch(DataBatch<?> dataBatch);
}
