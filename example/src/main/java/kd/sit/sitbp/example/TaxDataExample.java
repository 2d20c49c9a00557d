/*
 * Builds a tax data entity model, saves two tax data records, and runs the LOCK and EXPORT_REPORT
 * task operations over all records, saving and printing what each returns. It then exports names
 * and business status to an xlsx file. Each operation gets its own saved task record, whose optype
 * is the operation code and whose result is SUCCESS. Data is reloaded before each operation, so
 * EXPORT_REPORT sees what LOCK saved.
 */
package kd.sit.sitbp.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;
import kd.sit.sitbp.business.helper.excel.ExcelHelper;
import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellBar;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.SheetInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * 示例：在替身中建个税数据实体和两条数据，依次锁定、引出申报表并打印业务状态，再用 ExcelHelper 引出到 xlsx 文件
 */
public class TaxDataExample {

    /**
     * OP_RECORDS and STATUSES are parallel: the entries at the same index are added together as a
     * record reference and its status text field.
     */
    private static final String[] OP_RECORDS = {"refoprecord", "exportoprecord", "lockoprecord", "importoprecord",
            "feedbackoprecord", "reportoprecord", "confirmoprecord", "endoprecord"};
    private static final String[] STATUSES = {"refertstatus", "exportstatus", "lockstatus", "importstatus",
            "feedbackstatus", "reportstatus", "confirmstatus", "endstatus"};

    public static void main(String[] args) throws IOException {
        // 个税任务操作记录与个税数据实体
        BasedataEntityType recordType = new BasedataEntityType("itc_taxtaskrecord");
        recordType.addProp("optype", new TextProp());
        recordType.addProp("result", new TextProp());
        // The record type is registered before the tax data type, whose record properties name it
        // as their base entity.
        EntityMetadataCache.register(recordType);
        MainEntityType taxDataType = new MainEntityType("itc_taxdata");
        taxDataType.addProp("name", new TextProp());
        for (int i = 0; i < OP_RECORDS.length; i++) {
            taxDataType.addProp(OP_RECORDS[i], new BasedataProp()).setBaseEntityId("itc_taxtaskrecord");
            taxDataType.addProp(STATUSES[i], new TextProp());
        }
        taxDataType.addProp("bizstatus", new TextProp());
        EntityMetadataCache.register(taxDataType);

        SaveServiceHelper.save(new DynamicObject[]{taxData(taxDataType, "张三"), taxData(taxDataType, "李四")});
        TaxTaskEntity taxTask = new TaxTaskEntity();
        for (TaxTaskGuideOpEnum op : Arrays.asList(TaxTaskGuideOpEnum.LOCK, TaxTaskGuideOpEnum.EXPORT_REPORT)) {
            DynamicObject taskRecord = new DynamicObject(recordType);
            taskRecord.set("optype", op.getCode());
            taskRecord.set("result", "SUCCESS");
            SaveServiceHelper.save(new DynamicObject[]{taskRecord});
            // A null filter loads every itc_taxdata record, with only id, name and bizstatus.
            List<DynamicObject> taxData = Arrays.asList(BusinessDataServiceHelper.load("itc_taxdata", "id,name,bizstatus", null));
            // The batch is passed as successful, with an empty extra map and a new empty
            // TaxTaskEntity. Only the returned records are saved and printed.
            List<DynamicObject> changed = op.handleBatch(new BatchResult<>(true, taxData), Collections.emptyMap(), taskRecord, taxTask);
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
            for (DynamicObject data : changed) {
                System.out.println(op.loadKDString() + ": " + data.getString("name") + " bizstatus=" + data.getString("bizstatus"));
            }
        }

        // Each header cell links a caption to a data property, name and bizstatus, both typed
        // STRING.
        SheetInfo sheet = new SheetInfo("个税数据", new HeadCellBar(Arrays.asList(
                new HeadCellInfo(0, 0, "姓名", "name", "STRING"),
                new HeadCellInfo(0, 1, "业务状态", "bizstatus", "STRING"))));
        ExportResult result = new ExportResult();
        Workbook workbook = ExcelHelper.writeData(new WorkbookInfo("taxdata", Collections.singletonList(sheet)),
                Arrays.asList(BusinessDataServiceHelper.load("itc_taxdata", "id,name,bizstatus", null)), result);
        // The first argument, when given, overrides the output path. getAbsoluteFile gives a bare
        // name like "out.xlsx" a parent directory, so getParentFile below is not null.
        File file = new File(args.length > 0 ? args[0] : "target/taxdata.xlsx").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
        System.out.println("Excel: " + file);
    }

    private static DynamicObject taxData(MainEntityType type, String name) {
        DynamicObject taxData = new DynamicObject(type);
        taxData.set("name", name);
        return taxData;
    }
}
