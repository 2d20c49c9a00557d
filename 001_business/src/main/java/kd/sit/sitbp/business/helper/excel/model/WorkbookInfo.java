/*
 * Holds the settings for one workbook: its sheet list, static data lists keyed by data key, an
 * optional classpath template, the file suffix and the open POI workbook. Callers find sheets by
 * data key. Each call to getResource opens a new class-loader stream on the template path, so the
 * reader must close it. The open workbook is transient and is kept out of fastjson output, so only
 * the configuration is carried when the object is serialized.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 工作簿配置：Sheet 列表、静态数据与模板资源
 */
public class WorkbookInfo {

    private final String name;
    private final List<SheetInfo> sheetInfoList;
    // 按数据标识给出的静态数据
    private Map<String, List<?>> dataListMap;
    // 模板文件的类路径
    private String resourcePath;
    private boolean needTemplate;
    /**
     * Has no setter, so this is always the SXSSF default: the number of rows a streaming workbook
     * keeps in memory before it flushes older ones to disk.
     */
    private final int rowAccessWindowSize = SXSSFWorkbook.DEFAULT_WINDOW_SIZE;
    // 文件后缀，由模板版本决定
    private String suffix = "xlsx";
    @JSONField(serialize = false)
    private transient Workbook workbook;

    public WorkbookInfo(String name, List<SheetInfo> sheetInfoList) {
        this.name = name;
        this.sheetInfoList = sheetInfoList;
    }

    // 按数据标识取 Sheet
    public SheetInfo getSheetInfo(String dataKey) {
        if (sheetInfoList != null) {
            for (SheetInfo sheetInfo : sheetInfoList) {
                // The first match in list order wins, so a repeated data key hides later sheets. A
                // null list or no match gives null.
                if (StringUtils.equals(sheetInfo.getDataKey(), dataKey)) {
                    return sheetInfo;
                }
            }
        }
        return null;
    }

    public boolean hasResource() {
        return StringUtils.isNotEmpty(resourcePath);
    }

    // 每次打开新的模板流，读取方负责关闭
    @JSONField(serialize = false)
    public InputStream getResource() {
        // When no path is set, this gives null and opens no stream.
        return hasResource() ? WorkbookInfo.class.getClassLoader().getResourceAsStream(resourcePath) : null;
    }

    public String fullName() {
        // For example, name "report" with path "tpl/a.xlsx" gives "report(tpl/a.xlsx)". Without a
        // path it gives just the name.
        return hasResource() ? name + "(" + resourcePath + ")" : name;
    }

    public void ofVersion2007() {
        // The suffix already starts as xlsx, so this call only matters after ofVersion2003 has
        // run.
        suffix = "xlsx";
    }

    public void ofVersion2003() {
        suffix = "xls";
    }

    public String getSuffix() {
        return suffix;
    }

    public List<SheetInfo> getSheetInfoList() {
        return sheetInfoList;
    }

    public Map<String, List<?>> getDataListMap() {
        return dataListMap;
    }

    public void setDataListMap(Map<String, List<?>> dataListMap) {
        this.dataListMap = dataListMap;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public boolean isNeedTemplate() {
        return needTemplate;
    }

    public void setNeedTemplate(boolean needTemplate) {
        this.needTemplate = needTemplate;
    }

    public int getRowAccessWindowSize() {
        return rowAccessWindowSize;
    }

    /**
     * Stays null until setWorkbook is called. It is never written to JSON.
     */
    @JSONField(serialize = false)
    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }
}
