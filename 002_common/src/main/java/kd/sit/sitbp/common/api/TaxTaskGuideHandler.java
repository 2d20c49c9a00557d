/*
 * Handles one tax task guide operation. It records the operation against a tax task record and
 * updates the status of tax data. It works either on one tax data row with its source data, or on
 * a batch result with source data grouped under Long keys. initStatus fills status fields from the
 * matching operation record.
 */
package kd.sit.sitbp.common.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * 个税任务向导操作处理器：记录操作并更新个税数据的状态
 */
public interface TaxTaskGuideHandler {

    /**
     * Processes a single tax data row together with its source data rows.
     */
    void handle(TaxTaskEntity taxTask, DynamicObject taxData, Collection<DynamicObject> taxSrcData,
            DynamicObject taxTaskRecord);

    /**
     * 处理批量结果中的成功数据，返回被修改的数据
     */
    List<DynamicObject> handleBatch(TaxTaskEntity taxTask, BatchResult<DynamicObject> taxDataList,
            Map<Long, List<DynamicObject>> srcDataMap, DynamicObject taxTaskRecord);

    /**
     * 初始化状态字段，取自对应操作记录的结果
     */
    void initStatus(DynamicObject data);
}
