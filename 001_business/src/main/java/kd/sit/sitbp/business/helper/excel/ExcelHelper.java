/*
 * Exports configured data into Excel workbooks with Apache POI and turns them into a temp-cache
 * URL, a stored file or a zip of several workbooks. The list and map overloads of writeData wrap
 * their input as DataBatch objects in a StaticDataProvider. The provider overload opens a template
 * or a new streaming workbook, creates each sheet, renders the head once per SheetInfo, and then
 * pulls batches per sheet until the provider reports none left. newWorkbook sets the "useTemplate"
 * global flag, fillHead reads it, and writeFile, writeZipFile, storeFile and storeZipFile remove
 * it, so each export should end with one of those four. Messages and the running row count collect
 * in ExportResult, and a null workbook means the export was abandoned.
 */
package kd.sit.sitbp.business.helper.excel;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.business.helper.dataprovider.BaseDataBatch;
import kd.sit.sitbp.business.helper.dataprovider.StaticDataProvider;
import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleFactory;
import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellBar;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.SheetInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.business.helper.valuewrapper.ValueWrapper;
import kd.sit.sitbp.common.api.DataBatch;
import kd.sit.sitbp.common.api.DataProvider;
import kd.sit.sitbp.common.stream.StreamUtil;
import kd.sit.sitbp.common.util.GlobalParam;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelHelper {

    /**
     * Only static helpers; no instances.
     */
    private ExcelHelper() {
    }

    private static final Log LOGGER = LogFactory.getLog(ExcelHelper.class);


    /**
     * Writes a single list from the top of the body area, which is start index 0.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, List<?> dataList, ExportResult exportResult) {
        return writeData(workbookInfo, dataList, 0, exportResult);
    }

    /**
     * startIndex shifts where this list's first row lands, relative to the sheet's body row.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, List<?> dataList, int startIndex, ExportResult exportResult) {
        return writeData(workbookInfo, dataList, startIndex, null, exportResult);
    }

    /**
     * Each map key is a data key; a sheet reads the batch whose key matches its own data key.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, Map<String, DataBatch<?>> dataListMap, ExportResult exportResult) {
        return writeData(workbookInfo, dataListMap, null, exportResult);
    }


    /**
     * The list becomes one batch under the key "defaultData", so only sheets configured with that
     * data key receive it. The sheet list is checked here, before any wrapping, so an empty
     * configuration fails early with the same message as the provider overload.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, List<?> dataList, int startIndex, InputStream inputStream, ExportResult exportResult) {
        List<SheetInfo> sheetInfoList = workbookInfo.getSheetInfoList();
        if (CollectionUtils.isEmpty(sheetInfoList)) {
            exportResult.addMessage(ResManager.loadKDString("模板[Sheet配置]信息不完整，请检查。",
                    "ExcelHelper_0", "sit-sitbp-business", new Object[0]));
            return null;
        }
        // startIndex is carried into the batch; fillContent later adds it to the sheet's body row
        // to pick the first row.
        BaseDataBatch<?> dataBatch = new BaseDataBatch<>(dataList, startIndex, "defaultData");
        Map<String, DataBatch<?>> dataListMap = new ConcurrentHashMap<>(2);
        dataListMap.put("defaultData", dataBatch);
        return writeData(workbookInfo, dataListMap, inputStream, exportResult);
    }

    /**
     * Merges the lists stored on the WorkbookInfo, each at start index 0, with the caller's
     * batches. The caller's batches are added last, so on a duplicate key they replace the
     * workbook's own list.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, Map<String, DataBatch<?>> dataListMap, InputStream inputStream, ExportResult exportResult) {
        Map<String, DataBatch<?>> dataListMapNew = new ConcurrentHashMap<>(8);

        Map<String, List<?>> workbookDataLists = workbookInfo.getDataListMap();
        if (workbookDataLists != null) {
            for (Map.Entry<String, List<?>> entry : workbookDataLists.entrySet()) {
                dataListMapNew.put(entry.getKey(), new BaseDataBatch<>(entry.getValue(), 0, entry.getKey()));
            }
        }
        if (dataListMap != null) {
            dataListMapNew.putAll(dataListMap);
        }

        return writeData(workbookInfo, new StaticDataProvider(dataListMapNew), inputStream, exportResult);
    }


    /**
     * Same as the stream overload, with no template stream; a resource configured on the
     * WorkbookInfo is still used.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, DataProvider dataProvider, ExportResult exportResult) {
        return writeData(workbookInfo, dataProvider, null, exportResult);
    }

    /**
     * Renders every configured sheet from the provider's batches. A template stream given here
     * takes priority over the WorkbookInfo resource. The workbook and each sheet are created under
     * the class lock. Head rendering happens once per SheetInfo: its style map is then cached on
     * the SheetInfo, so a later call with the same WorkbookInfo writes only data into the cached
     * workbook and sheets.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, DataProvider dataProvider, InputStream inputStream, ExportResult exportResult) {

        // 初始化模板
        if (inputStream == null && workbookInfo.hasResource()) {
            inputStream = workbookInfo.getResource();
        }
        // A template-only configuration cannot fall back to a blank workbook, so the export stops
        // here with a message.
        if (workbookInfo.isNeedTemplate() && inputStream == null) {
            LOGGER.error("Workbook of {} need template, but inputStream is null", workbookInfo.fullName());
            exportResult.addMessage(ResManager.loadKDString("模板配置需要指定资源文件，请检查。", "ExcelHelper_1",
                    "sit-sitbp-business", new Object[0]));
            return null;
        }

        List<SheetInfo> sheetInfoList = workbookInfo.getSheetInfoList();
        if (CollectionUtils.isEmpty(sheetInfoList)) {
            LOGGER.error("Sheet of WB {} is empty", workbookInfo.fullName());
            exportResult.addMessage(ResManager.loadKDString("模板[Sheet配置]信息不完整，请检查。",
                    "ExcelHelper_0", "sit-sitbp-business", new Object[0]));
            return null;
        }

        Workbook wb;

        // The class lock serializes the lookup and caching of the workbook on the WorkbookInfo and
        // the setting of the global "useTemplate" flag.
        synchronized (ExcelHelper.class) {
            // 获取Workbook
            wb = newWorkbook(inputStream, workbookInfo);
        }

        // One count per sheet; each sheet's fillContent call counts down in its finally block,
        // even when filling fails.
        CountDownLatch latch = new CountDownLatch(sheetInfoList.size());
        // The caller's request context is captured once and installed again as a copy before each
        // sheet is filled.
        RequestContext ctx = RequestContext.get();
        for (int i = 0; i < sheetInfoList.size(); i++) {

            SheetInfo sheetInfo = sheetInfoList.get(i);
            Sheet finalSheet;
            synchronized (ExcelHelper.class) {
                finalSheet = newSheet(wb, sheetInfo);
            }
            // 渲染标题行
            Map<String, CellStyle> bodyCellStyleMap;
            // The first call renders the head and caches the body styles keyed by position flag.
            // The flag is then cleared, so later calls reuse the cached map and do not draw the
            // head twice.
            if (sheetInfo.isNeedFillHead()) {
                bodyCellStyleMap = fillHead(finalSheet, sheetInfo);
                // A null map (no head bar) or an empty one (no content columns) is reported but
                // not fatal; the sheet still goes on to fillContent.
                if (MapUtils.isEmpty(bodyCellStyleMap)) {
                    exportResult.addMessage(MessageFormat.format(
                            ResManager.loadKDString("{0}标题行为空，请检查。", "ExcelHelper_5",
                                    "sit-sitbp-business", new Object[0]), sheetInfo.getName()));
                }
                sheetInfo.setBodyCellStyleMap(bodyCellStyleMap);
                sheetInfo.setNeedFillHead(false);
            } else {
                bodyCellStyleMap = sheetInfo.getBodyCellStyleMap();
            }

            RequestContext.copyAndSet(ctx);
            // Runs on this thread and returns only when the provider has no more data for this
            // sheet's key, so the sheets are filled one after another.
            fillContent(dataProvider, exportResult, latch, sheetInfo, finalSheet, bodyCellStyleMap);

        }

        try {
            // Waits at most three minutes for all sheet counts to reach zero; a timeout discards
            // the workbook and reports that the data was too large.
            boolean await = latch.await(3, TimeUnit.MINUTES);
            if (!await) {
                exportResult.addMessage(ResManager.loadKDString("信息量过大，下载超时。", "ExcelHelper_2",
                        "sit-sitbp-business", new Object[0]));
                return null;
            }

        } catch (InterruptedException e) {
            exportResult.addMessage(ResManager.loadKDString("下载过程被打断，信息可能不完整，建议重新下载。",
                    "ExcelHelper_3", "sit-sitbp-business", new Object[0]));
            return null;
        }


        // dealNum reflects the rows counted by the body fillContent across all sheets.
        LOGGER.warn(exportResult.dealNum() + " Total Dealed by Morgan");

        return wb;
    }

    /**
     * Writes one batch into the sheet whose data key matches the batch's key. Only the
     * WorkbookInfo resource is used as a template, and the workbook and sheet are reused from the
     * WorkbookInfo cache when present. This makes repeated calls append batch after batch into one
     * workbook. There is no provider, latch or completeBatch here; the caller owns the batch life
     * cycle.
     */
    public static Workbook writeData(WorkbookInfo workbookInfo, DataBatch dataBatch, ExportResult exportResult) {

        if (workbookInfo.isNeedTemplate() && workbookInfo.getResource() == null) {
            LOGGER.error("Workbook of {} need template, but inputStream is null", workbookInfo.fullName());
            exportResult.addMessage(ResManager.loadKDString("模板配置需要指定资源文件，请检查。", "ExcelHelper_1",
                    "sit-sitbp-business", new Object[0]));
            return null;
        }

        // Batches whose key has no configured sheet are rejected with the incomplete-configuration
        // message.
        SheetInfo sheetInfo = workbookInfo.getSheetInfo(dataBatch.getDataKey());

        if (sheetInfo == null) {
            LOGGER.error("Sheet of WB {} is empty", workbookInfo.fullName());
            exportResult.addMessage(ResManager.loadKDString("模板[Sheet配置]信息不完整，请检查。",
                    "ExcelHelper_0", "sit-sitbp-business", new Object[0]));
            return null;
        }


        Workbook wb;

        synchronized (ExcelHelper.class) {
            // Returns early on a null workbook or sheet; the lock is released as the synchronized
            // block exits.
            wb = newWorkbook(workbookInfo.getResource(), workbookInfo);
            if (wb == null) {
                return null;
            }
        }

        Sheet finalSheet;
        synchronized (ExcelHelper.class) {
            finalSheet = newSheet(wb, sheetInfo);
            if (finalSheet == null) {
                return null;
            }
        }
        // 渲染标题行
        Map<String, CellStyle> bodyCellStyleMap;
        // Head rendering follows the same rule as the provider overload: the first call draws it,
        // and later calls take the cached styles.
        if (sheetInfo.isNeedFillHead()) {
            bodyCellStyleMap = fillHead(finalSheet, sheetInfo);
            if (MapUtils.isEmpty(bodyCellStyleMap)) {
                exportResult.addMessage(MessageFormat.format(
                        ResManager.loadKDString("{0}标题行为空，请检查。", "ExcelHelper_5",
                                "sit-sitbp-business", new Object[0]), sheetInfo.getName()));
            }
            sheetInfo.setBodyCellStyleMap(bodyCellStyleMap);
            sheetInfo.setNeedFillHead(false);
        } else {
            bodyCellStyleMap = sheetInfo.getBodyCellStyleMap();
        }

        fillContent(finalSheet, sheetInfo, dataBatch, bodyCellStyleMap, exportResult);

        return wb;
    }

    /**
     * 多表头
     */
    private static Map<String, CellStyle> fillHead(Sheet sheet, SheetInfo sheetInfo) {
        // Without a head bar there is nothing to render; callers treat the null result like an
        // empty head.
        HeadCellBar headCellBar = sheetInfo.getHeadCellBar();
        if (headCellBar == null) {
            return null;
        }
        int row = sheetInfo.getHeadRow();
        int headSize = headCellBar.size();
        Workbook workbook = sheet.getWorkbook();

        // Bar-level default styles are built once and shared by every column that has no special
        // style.
        CellStyle defaultHeadCellStyle = CellStyleFactory.generateCellStyle(workbook, null, headCellBar
                .getHeadCellStyleName());
        CellStyle defaultBodyCellStyle = CellStyleFactory.generateCellStyle(sheet.getWorkbook(), null, headCellBar
                .getBodyCellStyleName());

        List<HeadCellInfo> headCellInfoList = headCellBar.getHeadCellInfoList();
        Map<String, CellStyle> result = new HashMap<>(headSize);
        // Body styles are collected for every content column before the template check, so
        // template exports still get a style map for their data cells.
        for (HeadCellInfo cellInfo : headCellInfoList) {
            // 内容列处理
            if (cellInfo.isContent()) {
                // The column default style also covers cells that are never written, so empty body
                // cells in the column keep the same look.
                if (cellInfo.needBodySpecialStyle()) {
                    CellStyle bodyCellStyle = CellStyleFactory.generateCellStyle(workbook, cellInfo
                            .getBodyStyleParam(), cellInfo.getBodyStyleName(), headCellBar.getBodyCellStyleName());
                    result.put(cellInfo.getPosFlag(), bodyCellStyle);
                    // 设置整列默认样式
                    sheet.setDefaultColumnStyle(cellInfo.getColNum(), bodyCellStyle);
                } else {
                    result.put(cellInfo.getPosFlag(), defaultBodyCellStyle);
                    sheet.setDefaultColumnStyle(cellInfo.getColNum(), defaultBodyCellStyle);
                }
            }

            // Set by newWorkbook: true when a template was read, in which case the template
            // already holds the head text.
            Boolean useTemplate = (Boolean) GlobalParam.getOrDefault("useTemplate", Boolean.FALSE);
            // 不需要写标题内容或者使用模板
            if ((useTemplate != null && useTemplate) || !headCellBar.isHeadShouldWritten()) {
                continue;
            }

            // Head rows are offset from the sheet's head row. For example, head row 1 and cell row
            // number 2 give real row 3, which becomes a column index when the bar is vertical.
            int realRow = row + cellInfo.getRowNum();
            // Cell处理
            CellStyle headCellStyle = defaultHeadCellStyle;
            if (cellInfo.needHeadSpecialStyle()) {
                headCellStyle = CellStyleFactory.generateCellStyle(workbook, cellInfo
                        .getHeadStyleParam(), cellInfo.getHeadStyleName(), headCellBar.getHeadCellStyleName());
            }
            // Cells spanning more than one row or column become merged regions inside newCell.
            Cell cell = newCell(sheet, realRow, cellInfo.getColNum(), cellInfo.getRowSpan(), cellInfo
                    .getColSpan(), cellInfo, headCellBar.isHorizontal(), headCellStyle);

            // A non-empty head wrapper transforms the translated description before it is written.
            String headValueWrapper = cellInfo.getHeadValueWrapper();
            if (StringUtils.isEmpty(headValueWrapper)) {
                cell.setCellValue(cellInfo.getI18nDesc());
            } else {
                cell.setCellValue(ValueWrapper.wrapWith(cellInfo.getI18nDesc(), String.class, headValueWrapper));
            }

            String comment = cellInfo.getComment();
            if (!StringUtils.isEmpty(comment)) {
                addCellComment(cell, comment);
            }

            // 设置宽高
            setWidthAndHeight(sheet, headCellBar, cellInfo, realRow);

            // 下拉信息
            List<String> dropDownVals = cellInfo.getDropDownVals();
            // Non-empty drop-down values turn the column below this head cell into a picklist.
            if (!CollectionUtils.isEmpty(dropDownVals)) {
                setCellValidation(sheet, cell, dropDownVals);
            }
        }

        return result;
    }


    /**
     * Polls the provider for this sheet's data key until it reports no more data. Each non-empty
     * batch is written and then handed back through completeBatch, even if writing it failed. When
     * a batch is null or empty, the loop waits 500 ms and asks again; an interrupt restores the
     * thread's flag and ends the loop. The latch is counted down in every case.
     */
    private static void fillContent(DataProvider dataProvider, ExportResult exportResult, CountDownLatch latch,
                                    SheetInfo sheetInfo, Sheet finalSheet, Map<String, CellStyle> bodyCellStyleMap) {
        try {
            RequestContext ctx = RequestContext.get();
            while (dataProvider.hasNextData(sheetInfo.getDataKey())) {

                DataBatch<?> dataBatch = dataProvider.getNextData(sheetInfo.getDataKey());
                if (dataBatch != null && dataBatch.hasData()) {
                    // Installs a copy of the context captured at entry before each batch is
                    // written.
                    RequestContext.copyAndSet(ctx);
                    try {
                        fillContent(finalSheet, sheetInfo, dataBatch, bodyCellStyleMap, exportResult);
                    } catch (Exception e) {
                        exportResult.addMessage(ResManager.loadKDString("数据填充出现异常。", "ExcelHelper_6",
                                "sit-sitbp-business", new Object[0]));
                        LOGGER.warn("Error occurs when fillContent", e);
                    } finally {
                        dataProvider.completeBatch(dataBatch);
                    }
                } else {
                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            }
        } catch (Exception e) {
            LOGGER.warn("Error occurs when fillSheet", e);
            exportResult.addMessage(ResManager.loadKDString("数据填充出现异常。", "ExcelHelper_6",
                    "sit-sitbp-business", new Object[0]));
        } finally {
            latch.countDown();
        }
    }

    /**
     * 渲染数据
     */
    private static void fillContent(Sheet sheet, SheetInfo sheetInfo, DataBatch dataBatch, Map<String, CellStyle> bodyCellStyleMap, ExportResult exportResult) {
        HeadCellBar headCellBar = sheetInfo.getHeadCellBar();
        List<?> dataList = dataBatch.getDataList();
        if (headCellBar == null || CollectionUtils.isEmpty(dataList)) {
            return;
        }
        List<HeadCellInfo> contentHeadList = headCellBar.getContentHeadCellInfoList();
        if (CollectionUtils.isEmpty(contentHeadList)) {
            return;
        }

        // The first data row is the batch start index plus the sheet's body row; for example,
        // start index 100 with body row 2 writes the first item at row 102.
        int baseRow = dataBatch.getStartIndex() + sheetInfo.getBodyRow();
        int currRow = baseRow;
        int contentRowHeight = headCellBar.getContentRowHeight();

        // Maps a column number to the row where its current run of equal values began; a column
        // with no entry starts at baseRow.
        Map<Integer, Integer> startRowOfCol = new HashMap<>(4);
        // A fresh Object equals no data value, so the last item always closes its run.
        Object notEqualValue = new Object();

        int dataSize = dataList.size();

        for (int i = 0; i < dataSize; i++) {
            Object data = dataList.get(i);
            for (HeadCellInfo headCellInfo : contentHeadList) {
                try {
                    int colNum = headCellInfo.getColNum();

                    String valueProp = headCellInfo.getValueProp();
                    Object currValue = BaseDataConverter.getValueByProp(data, valueProp);

                    CellStyle bodyCellStyle = bodyCellStyleMap.get(headCellInfo.getPosFlag());

                    // The cell is written only when this value differs from the next item's value.
                    // For example, values A, A, B at rows 2, 3, 4: row 2 writes nothing; row 3
                    // writes A at row 2 spanning 3-2+1=2 rows and sets the next start to 4; row 4
                    // writes B at row 4 spanning 1 row.
                    if (headCellInfo.isMergeRowWithSameValue()) {
                        Object nextValue = i < dataSize - 1 ? BaseDataConverter.getValueByProp(dataList.get(i + 1), valueProp) : notEqualValue;
                        if (!ObjectUtils.nullSafeEquals(currValue, nextValue)) {
                            Integer startRow = startRowOfCol.get(colNum);
                            int startRowNew = startRow == null ? baseRow : startRow;
                            Cell cell = newCell(sheet, startRowNew, colNum, currRow - startRowNew + 1, headCellInfo.getColSpan(),
                                    headCellInfo, headCellBar.isHorizontal(), bodyCellStyle);
                            setCellValue(cell, currValue, headCellInfo);

                            startRowOfCol.put(colNum, currRow + 1);
                        }
                    } else {

                        Cell cell = newCell(sheet, currRow, colNum, 1, headCellInfo.getColSpan(), headCellInfo,
                                headCellBar.isHorizontal(), bodyCellStyle);
                        setCellValue(cell, currValue, headCellInfo);
                    }
                } catch (Exception e) {
                    LOGGER.warn(JSONObject.toJSONString(headCellInfo) + " error By Morgan " + JSONObject
                            .toJSONString(data), e);
                }
            }
            // The content size is a row height for horizontal bars. For vertical bars each item is
            // a column, so the same value becomes that column's width.
            if (contentRowHeight > 0) {
                if (headCellBar.isHorizontal()) {
                    Row row = sheet.getRow(currRow);
                    if (row == null) {
                        row = sheet.createRow(currRow);
                    }
                    row.setHeight((short) contentRowHeight);
                } else {
                    sheet.setColumnWidth(currRow, contentRowHeight);
                }
            }
            currRow++;
            // Each item counts once, even if some of its cells failed.
            exportResult.incrementAndGet();

        }

    }

    /**
     * 设置下拉框
     */
    private static void setCellValidation(Sheet sheet, Cell cell, List<String> dropDownVals) {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        int lastCellNum = cell.getColumnIndex();
        CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex() + 1, 10000, lastCellNum,
                lastCellNum);
        // The drop-down values become the list constraint's entries in their given order.
        DataValidationConstraint constraint = helper.createExplicitListConstraint(dropDownVals.toArray(new String[dropDownVals.size()]));
        DataValidation dataValidation = helper.createValidation(constraint, addressList);
        if (dataValidation instanceof XSSFDataValidation) {
            dataValidation.setSuppressDropDownArrow(true);
            dataValidation.setShowErrorBox(true);
        } else {
            dataValidation.setSuppressDropDownArrow(false);
        }
        sheet.addValidationData(dataValidation);

    }


    /**
     * 设置宽高
     */
    private static void setWidthAndHeight(Sheet sheet, HeadCellBar headCellBar, HeadCellInfo cellInfo, int realRow) {
        int width = cellInfo.getWidth();
        short height = cellInfo.getHeight();

        if (headCellBar.isHorizontal()) {
            if (width > 0) {
                sheet.setColumnWidth(cellInfo.getColNum(), width);
            }
            if (height > 0) {
                sheet.getRow(realRow).setHeight(height);
            }
        } else {
            if (width > 0) {
                // Width is converted to short, falling back to 0 when conversion fails.
                sheet.getRow(cellInfo.getColNum()).setHeight(BaseDataConverter.convert(width, Short.class, (short) 0));
            }
            if (height > 0) {
                sheet.setColumnWidth(realRow, height);
            }
        }
    }


    /**
     * Returns the cell at the position, creating the row and cell if needed. For a vertical
     * layout, row and column swap and so do the spans: row 5, column 2, rowSpan 1, colSpan 3
     * becomes row 2, column 5, spanning 3 rows.
     */
    private static Cell newCell(Sheet sheet, int rowNum, int colNum, int rowSpan, int colSpan, HeadCellInfo headCellInfo, boolean horizontal, CellStyle cellStyle) {
        if (!horizontal) {
            int temp = rowNum;
            rowNum = colNum;
            colNum = temp;
            temp = rowSpan;
            rowSpan = colSpan;
            colSpan = temp;
        }
        // Row
        Row row = sheet.getRow(rowNum);
        if (row == null) {
            row = sheet.createRow(rowNum);
        }

        // Cell
        Cell cell = row.getCell(colNum);
        if (cell == null) {
            cell = row.createCell(colNum);
        }

        // Cells without a style are never merged, even when a span is above 1.
        if (cellStyle != null) {
            cell.setCellStyle(cellStyle);
            // 行合并
            if (rowSpan > 1 || colSpan > 1) {
                // Spans are inclusive: a rowSpan of 2 starting at row 4 covers rows 4 to 5.
                CellRangeAddress region = new CellRangeAddress(rowNum, rowNum + rowSpan - 1, colNum, colNum + colSpan - 1);
                sheet.addMergedRegion(region);
                // 设置边框
                setRangeStyle(region, cellStyle, sheet);
            }
        }
        return cell;
    }

    /**
     * Applies the body wrapper first, typed by the main class of the data type, and then writes
     * the value as the declared type. A value that converts to null leaves the cell blank.
     */
    private static void setCellValue(Cell cell, Object value, HeadCellInfo cellInfo) {
        String dataType = cellInfo.getDataType();
        if (StringUtils.isNotEmpty(cellInfo.getBodyValueWrapper())) {
            value = ValueWrapper.wrapWith(value, BaseDataConverter.mainClassOf(dataType), cellInfo
                    .getBodyValueWrapper());
        }

        // With no data type, the value is written through BaseDataConverter.toString.
        if (StringUtils.isEmpty(dataType)) {//没有设置数据类型时，转字符串
            cell.setCellValue(BaseDataConverter.toString(value));
        } else {
            String string;
            Date dateValue;
            Double numberValue;
            Boolean boolValue;
            switch (dataType) {
                case "DATE":
                case "DATE_TIME":
                    dateValue = BaseDataConverter.convert(value, Date.class);
                    if (dateValue != null) {
                        cell.setCellValue(dateValue);
                    }
                    break;
                case "LOCAL_DATE":
                    LocalDate localDateValue = BaseDataConverter.convert(value, LocalDate.class);
                    if (localDateValue != null) {
                        cell.setCellValue(localDateValue);
                    }
                    break;
                case "LOCAL_DATE_TIME":
                    LocalDateTime localDateTimeValue = BaseDataConverter.convert(value, LocalDateTime.class);
                    if (localDateTimeValue != null) {
                        cell.setCellValue(localDateTimeValue);
                    }
                    break;
                // All integer and decimal types are written through Double, because a POI numeric
                // cell holds a double.
                case "LONG":
                case "INTEGER":
                case "SHORT":
                case "DOUBLE":
                case "BIG_DECIMAL":
                    numberValue = BaseDataConverter.convert(value, Double.class);
                    if (numberValue != null) {
                        cell.setCellValue(numberValue);
                    }
                    break;
                case "BOOLEAN":
                    boolValue = BaseDataConverter.convert(value, Boolean.class);
                    if (boolValue != null) {
                        cell.setCellValue(boolValue);
                    }
                    break;
                // Unknown data type names fall back to text; a null string leaves the cell blank.
                default:
                    string = BaseDataConverter.toString(value);
                    if (string != null) {
                        cell.setCellValue(string);
                    }
                    break;
            }
        }

    }

    /**
     * Copies each of the four border styles and border colors of the style onto every edge of the
     * merged region.
     */
    private static void setRangeStyle(CellRangeAddress region, CellStyle cellStyle, Sheet sheet) {


        RegionUtil.setBorderBottom(cellStyle.getBorderBottom(), region, sheet);
        RegionUtil.setBorderTop(cellStyle.getBorderTop(), region, sheet);
        RegionUtil.setBorderLeft(cellStyle.getBorderLeft(), region, sheet);
        RegionUtil.setBorderRight(cellStyle.getBorderRight(), region, sheet);

        RegionUtil.setBottomBorderColor(cellStyle.getBottomBorderColor(), region, sheet);
        RegionUtil.setTopBorderColor(cellStyle.getTopBorderColor(), region, sheet);
        RegionUtil.setLeftBorderColor(cellStyle.getLeftBorderColor(), region, sheet);
        RegionUtil.setRightBorderColor(cellStyle.getRightBorderColor(), region, sheet);
    }

    /**
     * 指定处添加批注
     */
    private static void addCellComment(Cell cell, String comment) {
        Comment cellComment = cell.getCellComment();
        if (cellComment == null) {
            // createDrawingPatriarch provides the sheet's drawing layer, which the new comment is
            // created on.
            Drawing<?> drawing = cell.getSheet().createDrawingPatriarch();


            ClientAnchor clientAnchor = cell.getSheet().getWorkbook().getCreationHelper().createClientAnchor();

            clientAnchor.setDx1(0);
            clientAnchor.setDy1(0);
            clientAnchor.setDx2(0);
            clientAnchor.setDy2(0);
            clientAnchor.setCol1(cell.getColumnIndex());
            clientAnchor.setRow1(cell.getRowIndex());
            clientAnchor.setCol2(cell.getColumnIndex() + 1);
            clientAnchor.setRow2(cell.getRowIndex() + 1);

            cellComment = drawing.createCellComment(clientAnchor);
            cellComment.setVisible(false);
            cell.setCellComment(cellComment);
        }

        RichTextString richTextString = cell.getSheet()
                .getWorkbook().getCreationHelper().createRichTextString(comment);

        cellComment.setString(richTextString);

        cellComment.setAuthor("kd");
    }


    /**
     * The workbook is cached on the WorkbookInfo, so every call after the first returns it
     * unchanged. The "useTemplate" flag is set on each path that builds a new workbook.
     */
    private static Workbook newWorkbook(InputStream inputStream, WorkbookInfo workbookInfo) {

        if (workbookInfo.getWorkbook() != null) {
            return workbookInfo.getWorkbook();
        }
        Workbook workbook = null;
        if (inputStream == null) {
            GlobalParam.set("useTemplate", Boolean.FALSE);
            // No template: a streaming workbook that keeps one row in memory. newSheet later lifts
            // this limit for each sheet it creates or finds.
            workbook = new SXSSFWorkbook(1);
            workbookInfo.setWorkbook(workbook);
            return workbook;
        }
        try {
            GlobalParam.set("useTemplate", Boolean.TRUE);
            workbook = WorkbookFactory.create(inputStream);
            // An .xlsx template is wrapped for streaming, so rows added later are written with a
            // window of 10. Other formats are used as read.
            if (workbook instanceof XSSFWorkbook) {
                // 高版本
                workbookInfo.ofVersion2007();
                workbook = new SXSSFWorkbook((XSSFWorkbook) workbook, 10);
                workbookInfo.setWorkbook(workbook);
                return workbook;
            } else {
                workbookInfo.ofVersion2003();
                workbookInfo.setWorkbook(workbook);
                return workbook;
            }
        } catch (IOException e) {
            LOGGER.error("Template file read fail when ExcelHelper.newWorkbook", e);
            GlobalParam.set("useTemplate", Boolean.FALSE);
            workbook = new SXSSFWorkbook(workbookInfo.getRowAccessWindowSize());
            workbookInfo.setWorkbook(workbook);
            return workbook;
        } finally {
            // The template stream is closed on every path, including failure.
            if (inputStream != null) {
                StreamUtil.closeSafely(inputStream);
            }
        }
    }

    /**
     * The sheet is cached on the SheetInfo. Otherwise it is looked up by name, so a template sheet
     * with that name is reused, or created and named.
     */
    private static Sheet newSheet(Workbook wb, SheetInfo sheetInfo) {
        if (sheetInfo.getSheet() != null) {
            return sheetInfo.getSheet();
        }

        Sheet sheet = wb.getSheet(sheetInfo.getName());
        if (sheet == null) {
            sheet = wb.createSheet();
            int sheetIndex = wb.getSheetIndex(sheet);
            wb.setSheetName(sheetIndex, sheetInfo.getName());
        }
        // A window of -1 keeps every row in memory. Later steps rely on this: merges and size
        // settings go back to earlier rows, and batches can start at any row.
        if (sheet instanceof SXSSFSheet) {
            ((SXSSFSheet) sheet).setRandomAccessWindowSize(-1);
        }

        sheetInfo.setSheet(sheet);

        return sheet;
    }


    /**
     * Serializes the workbook into memory and saves it to the common temp-file cache with 10000 as
     * the final argument, returning the URL or null on any failure. The workbook is closed and the
     * "useTemplate" flag cleared in every case.
     */
    public static String writeFile(Workbook wb, String fileName) {

        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            // Write the output to a ByteArrayOutputStream
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);
            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, inStream, 10000);
        } catch (Exception e) {
            LOGGER.warn("Error occurs when writeFile", e);
            return null;
        } finally {
            StreamUtil.closeSafely(outStream, inStream);
            GlobalParam.remove("useTemplate");
            try {
                wb.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes each workbook as a zip entry named by its map key into one in-memory archive and
     * hands it to StreamUtil.writeFile. Only IOException is caught, but the finally block still
     * closes every workbook, ignoring close errors, and clears the flag.
     */
    public static String writeZipFile(Map<String, Workbook> wbMap, String fileName) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(outputStream);

        try {
            for (Map.Entry<String, Workbook> entry : wbMap.entrySet()) {
                zos.putNextEntry(new ZipEntry(entry.getKey()));
                entry.getValue().write(zos);
                zos.closeEntry();
            }
            // finish completes the archive's central directory before the bytes are read from the
            // buffer.
            zos.finish();
            return StreamUtil.writeFile(fileName, new ByteArrayInputStream(outputStream.toByteArray()));
        } catch (IOException e) {
            LOGGER.warn("Error occurs when writeZipFile", e);
            return null;
        } finally {
            StreamUtil.closeSafely(zos, outputStream);
            GlobalParam.remove("useTemplate");
            for (Workbook wb : wbMap.values()) {
                try {
                    wb.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Like writeFile, but saved through StreamUtil.storeFile. The try-with-resources closes the
     * workbook once it has been written, and any exception yields null.
     */
    public static String storeFile(Workbook wb, String fileName) {

        // Write the output to a ByteArrayOutputStream
        try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {

            try (Workbook currWb = wb) {
                currWb.write(outStream);
                outStream.flush();

                try (ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray())) {
                    return StreamUtil.storeFile(fileName, inStream);
                }
            }

        } catch (Exception e) {
            LOGGER.warn("Error occurs when storeFile", e);
            return null;
        } finally {
            GlobalParam.remove("useTemplate");
        }
    }

    /**
     * Like writeZipFile, but saved through StreamUtil.storeFile. Every workbook in the map is
     * closed afterwards, and the flag is cleared.
     */
    public static String storeZipFile(Map<String, Workbook> wbMap, String fileName) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(outputStream);

        try {
            for (Map.Entry<String, Workbook> entry : wbMap.entrySet()) {
                zos.putNextEntry(new ZipEntry(entry.getKey()));
                entry.getValue().write(zos);
                zos.closeEntry();
            }
            zos.finish();
            return StreamUtil.storeFile(fileName, new ByteArrayInputStream(outputStream.toByteArray()));
        } catch (IOException e) {
            LOGGER.warn("Error occurs when storeZipFile", e);
            return null;
        } finally {
            StreamUtil.closeSafely(zos, outputStream);
            GlobalParam.remove("useTemplate");
            for (Workbook wb : wbMap.values()) {
                try {
                    wb.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
