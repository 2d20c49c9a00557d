/*
 * Serves fixed batches, one per data key, and hands each out once: getNextData removes the batch,
 * so hasNextData turns false afterwards and completeBatch has nothing to release.
 */
package kd.sit.sitbp.business.helper.dataprovider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.sit.sitbp.common.api.DataBatch;
import kd.sit.sitbp.common.api.DataProvider;

/**
 * 静态数据：每个数据标识一批，取出后即不再提供
 */
public class StaticDataProvider implements DataProvider {

    private final Map<String, DataBatch<?>> dataBatchMap;

    public StaticDataProvider(Map<String, DataBatch<?>> dataBatchMap) {
        // Copied into a ConcurrentHashMap so later changes to the caller's map don't reach this
        // provider and removals can come from several threads; a null key or value in the source
        // map throws here.
        this.dataBatchMap = new ConcurrentHashMap<>(dataBatchMap);
    }

    @Override
    public boolean hasNextData(String dataKey) {
        return dataBatchMap.containsKey(dataKey);
    }

    @Override
    public DataBatch<?> getNextData(String dataKey) {
        return dataBatchMap.remove(dataKey);
    }

    @Override
    public void completeBatch(DataBatch<?> dataBatch) {
        // 静态数据取出时已移除，无需处理
    }
}
