/*
 * Each test builds a WorkbookInfo from SheetInfo head layouts and feeds ExcelHelper rows in one of
 * several forms: map rows, getter beans, keyed static lists, DataBatch maps, single batches or a
 * DataProvider. The resulting workbook goes to the temp-file cache or to attachment storage and is
 * read back with XSSFWorkbook to check cell values, styles, merged regions and comments. One
 * ExportResult is passed through the writeData calls of a scenario; it gathers the processed-row
 * count and the user messages that the assertions inspect. The template test also checks that
 * later exports on the same thread still get their head row.
 */
package kd.sit.sitbp.business.helper.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;
import kd.sit.sitbp.business.helper.dataprovider.BaseDataBatch;
import kd.sit.sitbp.business.helper.dataprovider.StaticDataProvider;
import kd.sit.sitbp.business.helper.excel.model.ExportResult;
import kd.sit.sitbp.business.helper.excel.model.HeadCellBar;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.SheetInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.common.api.DataBatch;
import kd.sit.sitbp.common.api.DataProvider;

class ExcelHelperTest {

    /** 员工：按 getter 取值的数据 */
    public static class Emp {
        private final String name;
        private final String dept;
        private final double salary;

        /**
         * The multi-row head test creates three employees, two of them sharing dept "A", so that
         * the merged dept region covers exactly their two body rows.
         */
        Emp(String name, String dept, double salary) {
            this.name = name;
            this.dept = dept;
            this.salary = salary;
        }

        public String getName() {
            return name;
        }

        public String getDept() {
            return dept;
        }

        public double getSalary() {
            return salary;
        }
    }

    /**
     * Builds one map row keyed by the head field keys "name" and "amt". The amount is typed Object
     * so tests can pass a Double, an Integer or a numeric String such as "2.25", which the first
     * test expects to be stored as the number 2.25.
     */
    private static Map<String, Object> row(String name, Object amt) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("amt", amt);
        return row;
    }

    /** 名称（文本）与金额（数值）两列 */
    private static SheetInfo nameAmtSheet(String sheetName) {
        // Both head cells sit on head row 0, at columns 0 and 1, so the head is one row high and
        // body data starts at sheet row 1; the last argument gives each column's value type.
        return new SheetInfo(sheetName, new HeadCellBar(Arrays.asList(
                new HeadCellInfo(0, 0, "名称", "name", "STRING"),
                new HeadCellInfo(0, 1, "金额", "amt", "BIG_DECIMAL"))));
    }

    /**
     * Asserting non-null first makes a missing temp file or attachment fail as a plain assertion
     * rather than inside POI. The try-with-resources closes the source stream once XSSFWorkbook
     * has parsed it, and the caller must close the returned workbook.
     */
    private static Workbook read(InputStream in) throws IOException {
        assertNotNull(in);
        try (InputStream stream = in) {
            return new XSSFWorkbook(stream);
        }
    }

    /**
     * Resolves a URL returned by writeFile or writeZipFile through the common temp-file cache.
     */
    private static Workbook readTempFile(String url) throws IOException {
        return read(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
    }

    private static Cell cell(Sheet sheet, int row, int col) {
        // getRow returns null for a row that was never written, so the call then throws
        // NullPointerException and any cell assertion also checks that the row exists.
        return sheet.getRow(row).getCell(col);
    }

    /**
     * Writes the workbook into memory and then closes it, so the caller must not use the workbook
     * afterwards; the template test uses this to turn a template built in code into bytes.
     */
    private static byte[] bytesOf(Workbook wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        wb.close();
        return out.toByteArray();
    }

    @Test
    void writesHeadAndRowsAndSavesAsTempFile() throws IOException {
        WorkbookInfo workbookInfo = new WorkbookInfo("export", Collections.singletonList(nameAmtSheet("S1")));
        ExportResult result = new ExportResult();

        // The second row passes its amount as the string "2.25"; the BIG_DECIMAL column is
        // expected to hold it as the numeric 2.25 checked below.
        Workbook wb = ExcelHelper.writeData(workbookInfo, Arrays.asList(row("a", 1.5), row("b", "2.25")), result);
        // writeFile returns a temp-file cache URL, whereas storeFile, used in the next test,
        // returns an attachment path that is read through the attachment file service.
        String url = ExcelHelper.writeFile(wb, "export.xlsx");

        assertNotNull(url);
        assertEquals(2, result.dealNum());
        assertTrue(result.getMessages().isEmpty());
        try (Workbook back = readTempFile(url)) {
            Sheet sheet = back.getSheet("S1");
            assertEquals("名称", cell(sheet, 0, 0).getStringCellValue());
            assertEquals("金额", cell(sheet, 0, 1).getStringCellValue());
            assertEquals("a", cell(sheet, 1, 0).getStringCellValue());
            assertEquals(1.5, cell(sheet, 1, 1).getNumericCellValue());
            assertEquals("b", cell(sheet, 2, 0).getStringCellValue());
            assertEquals(2.25, cell(sheet, 2, 1).getNumericCellValue());
            // The head cell's font must be bold, although the test sets no style on the head.
            assertTrue(back.getFontAt(cell(sheet, 0, 0).getCellStyle().getFontIndex()).getBold());
        }
    }

    @Test
    void multiRowHeadMergesCellsAndBodyMergesEqualValues() throws IOException {
        // 姓名、部门各占两行，"收入" 横跨工资与奖金两列
        HeadCellInfo name = new HeadCellInfo(0, 0, "姓名", "name", null);
        // A row span of 2 over head rows 0 and 1 gives the merged region A1:A2, and the wrapper
        // "*{0}" places the title at the placeholder, so the cell reads "*姓名".
        name.setRowSpan(2);
        name.setHeadValueWrapper("*{0}");
        // This text must come back as the head cell's POI cell comment.
        name.setComment("必填");
        HeadCellInfo dept = new HeadCellInfo(0, 1, "部门", "dept", "STRING");
        dept.setRowSpan(2);
        // 张三 and 李四 both have dept "A" and land on sheet rows 2 and 3 (1-based 3 and 4), giving
        // region B3:B4; 王五's "B" on row 4 stays unmerged.
        dept.setMergeRowWithSameValue(true);
        // A grouping cell with no field key and no type; a column span of 2 over columns 2 and 3
        // gives C1:D1, and the leaf heads on row 1 hold the data fields.
        HeadCellInfo income = new HeadCellInfo(0, 2, "收入", null, null);
        income.setColSpan(2);
        HeadCellInfo salary = new HeadCellInfo(1, 2, "工资", "salary", "DOUBLE");
        // The body style parameter "format" is expected to become the data format string of the
        // salary body cells, as checked on cell (4, 2).
        salary.setBodyStyleParam(Collections.singletonMap("format", "0.00"));
        // Emp has no bonus getter, so this column is expected to hold empty strings, as checked at
        // D5.
        HeadCellInfo bonus = new HeadCellInfo(1, 3, "奖金", "bonus", "DOUBLE");
        SheetInfo sheetInfo = new SheetInfo("S1", new HeadCellBar(Arrays.asList(name, dept, income, salary, bonus)));
        ExportResult result = new ExportResult();

        Workbook wb = ExcelHelper.writeData(new WorkbookInfo("emp", Collections.singletonList(sheetInfo)),
                Arrays.asList(new Emp("张三", "A", 100), new Emp("李四", "A", 200), new Emp("王五", "B", 300)), result);
        String path = ExcelHelper.storeFile(wb, "emp.xlsx");

        try (Workbook back = read(FileServiceFactory.getAttachmentFileService().getInputStream(path))) {
            Sheet sheet = back.getSheet("S1");
            assertEquals("*姓名", cell(sheet, 0, 0).getStringCellValue());
            assertEquals("必填", cell(sheet, 0, 0).getCellComment().getString().getString());
            assertEquals("收入", cell(sheet, 0, 2).getStringCellValue());
            assertEquals("工资", cell(sheet, 1, 2).getStringCellValue());
            List<String> merged = new ArrayList<>();
            for (CellRangeAddress region : sheet.getMergedRegions()) {
                merged.add(region.formatAsString());
            }
            // containsAll rather than equality allows further merged regions, and the actual list
            // is shown on failure.
            assertTrue(merged.containsAll(Arrays.asList("A1:A2", "B1:B2", "C1:D1", "B3:B4")), merged.toString());
            // 内容从标题区下一行开始；没有的属性留空
            assertEquals("张三", cell(sheet, 2, 0).getStringCellValue());
            assertEquals("A", cell(sheet, 2, 1).getStringCellValue());
            // Sheet row 4 holds the third employee: two head rows plus body index 2.
            assertEquals(300, cell(sheet, 4, 2).getNumericCellValue());
            assertEquals("0.00", cell(sheet, 4, 2).getCellStyle().getDataFormatString());
            assertEquals("B", cell(sheet, 4, 1).getStringCellValue());
            assertEquals("", cell(sheet, 4, 3).getStringCellValue());
        }
        assertEquals(3, result.dealNum());
    }

    @Test
    void staticDataFillsEachSheetByItsDataKey() throws IOException {
        SheetInfo first = nameAmtSheet("S1");
        // The data key binds a sheet to a named data set: "p" is served from the static list map
        // set on the WorkbookInfo, and "q" from the batch map passed to writeData.
        first.setDataKey("p");
        SheetInfo second = nameAmtSheet("S2");
        second.setDataKey("q");
        WorkbookInfo workbookInfo = new WorkbookInfo("two", Arrays.asList(first, second));
        Map<String, List<?>> staticData = new HashMap<>();
        staticData.put("p", Collections.singletonList(row("p1", 1)));
        workbookInfo.setDataListMap(staticData);
        Map<String, DataBatch<?>> batches = new HashMap<>();
        // Holds the rows, a start offset and the data key; the later batch uses offset 2, and its
        // single row lands on sheet row 3, which is one head row plus offset 2.
        batches.put("q", new BaseDataBatch<>(Arrays.asList(row("q1", 2), row("q2", 3)), 0, "q"));
        ExportResult result = new ExportResult();

        // Only this first call's workbook is kept; the next call's return value is ignored, yet
        // its row must appear in wb when it is written out.
        Workbook wb = ExcelHelper.writeData(workbookInfo, batches, result);
        // 同一工作簿再追加一批，标题不重写，从偏移行开始
        ExcelHelper.writeData(workbookInfo, new BaseDataBatch<>(Collections.singletonList(row("q3", 4)), 2, "q"), result);

        // The count adds up over both calls on the shared result: 1 row for S1, plus 2 and then 1
        // for S2, gives 4.
        assertEquals(4, result.dealNum());
        try (Workbook back = readTempFile(ExcelHelper.writeFile(wb, "two.xlsx"))) {
            Sheet s1 = back.getSheet("S1");
            assertEquals("p1", cell(s1, 1, 0).getStringCellValue());
            // Last row index 1 shows S1 got only its single static row and none of the "q" rows.
            assertEquals(1, s1.getLastRowNum());
            Sheet s2 = back.getSheet("S2");
            assertEquals("名称", cell(s2, 0, 0).getStringCellValue());
            assertEquals("q1", cell(s2, 1, 0).getStringCellValue());
            assertEquals("q2", cell(s2, 2, 0).getStringCellValue());
            assertEquals("q3", cell(s2, 3, 0).getStringCellValue());
            assertEquals(4, cell(s2, 3, 1).getNumericCellValue());
        }
    }

    @Test
    void rowHeightIsSetWhenAllColumnsMergeEqualValues() throws IOException {
        SheetInfo sheetInfo = nameAmtSheet("S1");
        for (HeadCellInfo info : sheetInfo.getHeadCellBar().getHeadCellInfoList()) {
            info.setMergeRowWithSameValue(true);
        }
        // POI row heights are in twentieths of a point, so 400 is 20 pt; the test expects it on
        // body row 1.
        sheetInfo.getHeadCellBar().setContentRowHeight(400);
        ExportResult result = new ExportResult();

        // The first two rows are identical, so both columns merge over sheet rows 1 and 2. The
        // third row must still be written on row 3, and no message may be produced.
        Workbook wb = ExcelHelper.writeData(new WorkbookInfo("merge", Collections.singletonList(sheetInfo)),
                Arrays.asList(row("a", 1), row("a", 1), row("b", 2)), result);

        assertTrue(result.getMessages().isEmpty(), result.getMessages().toString());
        assertEquals(3, result.dealNum());
        try (Workbook back = readTempFile(ExcelHelper.writeFile(wb, "merge.xlsx"))) {
            Sheet sheet = back.getSheet("S1");
            assertEquals(400, sheet.getRow(1).getHeight());
            assertEquals("b", cell(sheet, 3, 0).getStringCellValue());
        }
    }

    @Test
    void anInterruptWhileWaitingForDataStopsTheExport() {
        // A null first slot stands for a batch that never arrives; a mutable ArrayList lets
        // getNextData remove each batch as it is delivered.
        List<DataBatch<?>> batches = new ArrayList<>(Arrays.asList(null,
                new BaseDataBatch<>(Collections.singletonList(row("a", 1)), 0, "defaultData")));
        DataProvider provider = new DataProvider() {
            @Override
            public boolean hasNextData(String dataKey) {
                // Ignores the data key and reports data for as long as any slot remains, including
                // the null one.
                return !batches.isEmpty();
            }

            @Override
            public DataBatch<?> getNextData(String dataKey) {
                // Meeting the null slot sets the interrupt flag on the current thread and then
                // returns null.
                if (batches.get(0) == null) {
                    // 等待数据时线程被打断
                    Thread.currentThread().interrupt();
                }
                // Removing the head of the list delivers each batch once, in list order.
                return batches.remove(0);
            }

            @Override
            public void completeBatch(DataBatch<?> dataBatch) {
            }
        };
        ExportResult result = new ExportResult();

        Workbook wb = ExcelHelper.writeData(new WorkbookInfo("wait", Collections.singletonList(nameAmtSheet("S1"))),
                provider, result);

        // After the interrupt, writeData is expected to return no workbook and a single message,
        // and the remaining "defaultData" batch is not written.
        assertNull(wb);
        assertEquals(Collections.singletonList("下载过程被打断，信息可能不完整，建议重新下载。"), result.getMessages());
    }

    @Test
    void dataProviderDeliversEachBatchOnce() {
        Map<String, DataBatch<?>> batches = new HashMap<>();
        batches.put("q", new BaseDataBatch<>(Collections.singletonList(row("q1", 2)), 0, "q"));
        StaticDataProvider provider = new StaticDataProvider(batches);

        assertTrue(provider.hasNextData("q"));
        // The delivered batch keeps its key; after that the key is used up, an unknown key also
        // reports false, and a further fetch returns null.
        assertEquals("q", provider.getNextData("q").getDataKey());
        assertTrue(!provider.hasNextData("q") && !provider.hasNextData("p"));
        assertNull(provider.getNextData("q"));
        // 调用方的数据不被取走
        assertTrue(batches.containsKey("q"));
    }

    @Test
    void fillsTemplateWorkbook() throws Exception {
        byte[] template;
        // The template's own head texts in row 0 differ from the configured titles, so the
        // read-back shows whether the template head was kept or overwritten.
        try (XSSFWorkbook tpl = new XSSFWorkbook()) {
            Sheet sheet = tpl.createSheet("S1");
            sheet.createRow(0).createCell(0).setCellValue("模板名称");
            sheet.getRow(0).createCell(1).setCellValue("模板金额");
            template = bytesOf(tpl);
        }
        WorkbookInfo workbookInfo = new WorkbookInfo("tpl", Collections.singletonList(nameAmtSheet("S1")));
        ExportResult result = new ExportResult();

        // The overload taking an int and a template stream is expected to keep the template's row
        // 0 and put data rows from sheet row 1.
        String url = ExcelHelper.writeFile(ExcelHelper.writeData(workbookInfo,
                Arrays.asList(row("a", 1), row("b", 2)), 0, new ByteArrayInputStream(template), result), "tpl.xlsx");

        assertNotNull(url);
        // After loading the template, writeData records the suffix "xlsx" on the WorkbookInfo.
        assertEquals("xlsx", workbookInfo.getSuffix());
        try (Workbook back = readTempFile(url)) {
            Sheet sheet = back.getSheet("S1");
            assertEquals("模板名称", cell(sheet, 0, 0).getStringCellValue());
            assertEquals("a", cell(sheet, 1, 0).getStringCellValue());
            assertEquals(2, cell(sheet, 2, 1).getNumericCellValue());
        }
        // 模板工作簿写出后释放模板标记：调用方自带工作簿的导出仍写标题行
        WorkbookInfo own = new WorkbookInfo("own", Collections.singletonList(nameAmtSheet("S1")));
        // An SXSSFWorkbook set on the WorkbookInfo is the workbook that writeData is expected to
        // fill and return.
        own.setWorkbook(new SXSSFWorkbook());
        try (Workbook back = readTempFile(ExcelHelper.writeFile(ExcelHelper.writeData(own,
                Collections.singletonList(row("e", 5)), new ExportResult()), "own.xlsx"))) {
            assertEquals("名称", cell(back.getSheet("S1"), 0, 0).getStringCellValue());
        }
        // 模板标记存于线程参数：同一线程随后的普通导出仍写标题行
        WorkbookInfo plain = new WorkbookInfo("plain", Collections.singletonList(nameAmtSheet("S1")));
        try (Workbook back = readTempFile(ExcelHelper.writeFile(ExcelHelper.writeData(plain,
                Collections.singletonList(row("c", 3)), new ExportResult()), "plain.xlsx"))) {
            assertEquals("名称", cell(back.getSheet("S1"), 0, 0).getStringCellValue());
        }
        // 模板读取失败：退回普通工作簿，同样写标题行
        WorkbookInfo broken = new WorkbookInfo("broken", Collections.singletonList(nameAmtSheet("S1")));
        try (Workbook back = readTempFile(ExcelHelper.writeFile(ExcelHelper.writeData(broken,
                Collections.singletonList(row("d", 4)), 0, new ByteArrayInputStream(new byte[]{1, 2, 3}),
                new ExportResult()), "broken.xlsx"))) {
            assertEquals("名称", cell(back.getSheet("S1"), 0, 0).getStringCellValue());
        }
    }

    @Test
    void incompleteConfigurationGivesMessages() {
        ExportResult result = new ExportResult();
        WorkbookInfo noSheet = new WorkbookInfo("none", Collections.emptyList());
        // The list, provider and single-batch overloads are each checked; with no sheets, each
        // returns null and adds the incomplete-sheet message.
        assertNull(ExcelHelper.writeData(noSheet, Collections.singletonList(row("a", 1)), result));
        assertNull(ExcelHelper.writeData(noSheet, new StaticDataProvider(new HashMap<>()), result));
        WorkbookInfo other = new WorkbookInfo("other", Collections.singletonList(nameAmtSheet("S1")));
        // The sheet has no data key, and a batch keyed "x" gets the same incomplete-sheet message,
        // while the interrupt test's "defaultData" batch is accepted for this layout.
        assertNull(ExcelHelper.writeData(other, new BaseDataBatch<>(Collections.emptyList(), 0, "x"), result));
        // The same message appears three times because the three failing calls share one result.
        assertEquals(Arrays.asList("模板[Sheet配置]信息不完整，请检查。", "模板[Sheet配置]信息不完整，请检查。",
                "模板[Sheet配置]信息不完整，请检查。"), result.getMessages());

        ExportResult needTemplate = new ExportResult();
        other.setNeedTemplate(true);
        // needTemplate set without a template stream makes writeData return null with the
        // missing-resource-file message.
        assertNull(ExcelHelper.writeData(other, Collections.singletonList(row("a", 1)), needTemplate));
        assertEquals(Collections.singletonList("模板配置需要指定资源文件，请检查。"), needTemplate.getMessages());

        // 没有标题栏：仍生成工作簿，提示标题行为空
        ExportResult noHead = new ExportResult();
        // A null HeadCellBar still yields a workbook; the message names the sheet, and no row is
        // counted.
        WorkbookInfo headless = new WorkbookInfo("headless", Collections.singletonList(new SheetInfo("S9", null)));
        assertNotNull(ExcelHelper.writeData(headless, Collections.singletonList(row("a", 1)), noHead));
        assertEquals(Collections.singletonList("S9标题行为空，请检查。"), noHead.getMessages());
        assertEquals(0, noHead.dealNum());
    }

    @Test
    void zipsWorkbooksIntoTempFileAndStorage() throws IOException {
        // LinkedHashMap keeps insertion order, and the assertion below relies on the zip entries
        // appearing in that same order.
        Map<String, Workbook> wbMap = new LinkedHashMap<>();
        for (String name : Arrays.asList("a", "b")) {
            WorkbookInfo info = new WorkbookInfo(name, Collections.singletonList(nameAmtSheet("S1")));
            wbMap.put(name + ".xlsx", ExcelHelper.writeData(info, Collections.singletonList(row(name, 1)),
                    new ExportResult()));
        }
        // writeZipFile returns a temp-file cache URL, and storeZipFile further down returns an
        // attachment path.
        String url = ExcelHelper.writeZipFile(wbMap, "all.zip");
        assertEquals(Arrays.asList("a.xlsx:a", "b.xlsx:b"),
                zipContent(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)));

        Map<String, Workbook> stored = new LinkedHashMap<>();
        WorkbookInfo info = new WorkbookInfo("c", Collections.singletonList(nameAmtSheet("S1")));
        stored.put("c.xlsx", ExcelHelper.writeData(info, Collections.singletonList(row("c", 1)), new ExportResult()));
        String path = ExcelHelper.storeZipFile(stored, "c.zip");
        assertEquals(Collections.singletonList("c.xlsx:c"),
                zipContent(FileServiceFactory.getAttachmentFileService().getInputStream(path)));
    }

    // 每个条目：文件名:S1 第二行第一列
    private static List<String> zipContent(InputStream in) throws IOException {
        List<String> result = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Each entry is copied into memory first because read closes the stream it is
                // given; handing it the ZipInputStream would close the archive before the next
                // entry.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = zis.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                try (Workbook wb = read(new ByteArrayInputStream(out.toByteArray()))) {
                    result.add(entry.getName() + ":" + cell(wb.getSheet("S1"), 1, 0).getStringCellValue());
                }
            }
        }
        return result;
    }
}
