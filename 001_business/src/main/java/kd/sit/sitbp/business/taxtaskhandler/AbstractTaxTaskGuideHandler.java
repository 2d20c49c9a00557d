/*
 * Records a tax-task step by pointing operation-record fields on the tax data and its source data
 * at the task record. It then copies each record's result into the paired status field and derives
 * bizstatus from the updated data. Subclasses only pass field names in pairs, and handleBatch runs
 * handle for each successful row and returns every object it touched.
 */
package kd.sit.sitbp.business.taxtaskhandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;
import kd.sit.sitbp.common.api.TaxTaskGuideHandler;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * 个税任务向导操作处理器：把操作记录写入个税数据及其来源数据的操作记录字段，再由操作记录得出状态
 */
public abstract class AbstractTaxTaskGuideHandler implements TaxTaskGuideHandler {

    // 成对的操作记录字段与状态字段
    private final String[] opRecordAndStatusFields;

    /**
     * Arguments alternate record field and status field, as in ("lockoprecord", "lockstatus");
     * initStatus expects an even count.
     */
    protected AbstractTaxTaskGuideHandler(String... opRecordAndStatusFields) {
        this.opRecordAndStatusFields = opRecordAndStatusFields;
    }

    @Override
    public void handle(TaxTaskEntity taxTask, DynamicObject taxData, Collection<DynamicObject> taxSrcData,
            DynamicObject taxTaskRecord) {
        // Records are set before initStatus because each status is read from its record's result.
        setOpRecord(taxData, taxTaskRecord);
        for (DynamicObject srcData : taxSrcData) {
            setOpRecord(srcData, taxTaskRecord);
        }
        initStatus(taxData);
        // bizstatus is derived from the data after its status fields are updated, so this step
        // must come last.
        taxData.set("bizstatus", TaxDataBizStatusEnum.getStatusEnum(taxData).getCode());
    }

    @Override
    public List<DynamicObject> handleBatch(TaxTaskEntity taxTask, BatchResult<DynamicObject> taxDataList,
            Map<Long, List<DynamicObject>> srcDataMap, DynamicObject taxTaskRecord) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject taxData : taxDataList.getSuccessResult()) {
            // Source rows are matched on the tax data's id; a row with no sources gets an empty
            // list.
            List<DynamicObject> srcData = srcDataMap.getOrDefault(taxData.getLong("id"), Collections.emptyList());
            handle(taxTask, taxData, srcData, taxTaskRecord);
            changed.add(taxData);
            // The returned list holds each tax data row followed by its source rows.
            changed.addAll(srcData);
        }
        return changed;
    }

    @Override
    public void initStatus(DynamicObject data) {
        for (int i = 0; i < opRecordAndStatusFields.length; i += 2) {
            // Skipped when the entity has no property by that record field name.
            if (data.getDataEntityType().getProperties().get(opRecordAndStatusFields[i]) != null) {
                // Reads the result through the reference, so lockoprecord.result goes into
                // lockstatus.
                data.set(opRecordAndStatusFields[i + 1], data.get(opRecordAndStatusFields[i] + ".result"));
            }
        }
    }

    private void setOpRecord(DynamicObject data, DynamicObject taxTaskRecord) {
        for (int i = 0; i < opRecordAndStatusFields.length; i += 2) {
            // Every record field in the pairs gets the same task record.
            data.set(opRecordAndStatusFields[i], taxTaskRecord);
        }
    }
}
