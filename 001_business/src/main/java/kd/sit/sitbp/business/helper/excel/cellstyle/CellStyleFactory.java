/*
 * Builds POI cell styles from a preset name plus optional overrides and caches them per workbook,
 * keyed by name and parameters. generateCellStyle resolves the name, copies the parameters into a
 * sorted map and then looks up or creates the style. newCellStyle starts from thin borders and
 * vertical centering, adds the grey bold centered look only for the HEAD preset, and then applies
 * each override key that is present.
 */
package kd.sit.sitbp.business.helper.excel.cellstyle;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 单元格样式：按预置名称生成，可用参数覆盖（bold、fontColor、fillColor、align、wrap、format），按工作簿缓存
 */
public final class CellStyleFactory {

    // 标题样式：加粗、灰底、细边框、居中
    public static final String HEAD = "head";
    // 内容样式：细边框
    public static final String BODY = "body";

    // 工作簿的样式数量有上限，同名同参数的样式只生成一次
    private static final Map<Workbook, Map<String, CellStyle>> CACHE = new WeakHashMap<>();

    private CellStyleFactory() {
    }

    /**
     * Short form whose fallback preset is BODY, so an empty style name yields the plain bordered
     * style.
     */
    public static CellStyle generateCellStyle(Workbook wb, Map<String, Object> styleParam, String styleName) {
        return generateCellStyle(wb, styleParam, styleName, BODY);
    }

    // 未指定样式名时取默认样式名
    public static synchronized CellStyle generateCellStyle(Workbook wb, Map<String, Object> styleParam,
                                                           String styleName, String defaultStyleName) {
        // Any name other than HEAD, unknown names included, gets the body look in newCellStyle.
        String name = StringUtils.isEmpty(styleName) ? defaultStyleName : styleName;
        // A TreeMap sorts the keys, so {wrap=true, bold=true} and {bold=true, wrap=true} give the
        // same cache key; the copy also stops later edits by the caller from changing a key that
        // is already cached.
        Map<String, Object> param = styleParam == null ? new TreeMap<>() : new TreeMap<>(styleParam);
        // The WeakHashMap lets a workbook that is no longer referenced drop its styles; neither
        // map synchronizes itself, which is why the method is synchronized.
        Map<String, CellStyle> styles = CACHE.computeIfAbsent(wb, k -> new HashMap<>());
        // The key is the name plus the map's text, for example "body{}" with no overrides, so
        // parameter values with equal text share one style.
        return styles.computeIfAbsent(name + param, k -> newCellStyle(wb, param, HEAD.equals(name)));
    }

    private static CellStyle newCellStyle(Workbook wb, Map<String, Object> param, boolean head) {
        // Each call adds a new style and a new font to the workbook, which is why
        // generateCellStyle reaches it only on a cache miss.
        CellStyle style = wb.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        Font font = wb.createFont();
        if (head) {
            font.setBold(true);
            style.setAlignment(HorizontalAlignment.CENTER);
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        if (param.containsKey("bold")) {
            // Overrides run after the head defaults, so bold=false removes head bolding; any value
            // other than Boolean.TRUE, including the string "true", counts as false.
            font.setBold(Boolean.TRUE.equals(param.get("bold")));
        }
        if (param.containsKey("fontColor")) {
            // The value's text must be an IndexedColors constant name such as RED, or valueOf
            // throws IllegalArgumentException.
            font.setColor(IndexedColors.valueOf(String.valueOf(param.get("fontColor"))).getIndex());
        }
        if (param.containsKey("fillColor")) {
            style.setFillForegroundColor(IndexedColors.valueOf(String.valueOf(param.get("fillColor"))).getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        if (param.containsKey("align")) {
            // The text must name a HorizontalAlignment constant such as LEFT or RIGHT; any other
            // text throws.
            style.setAlignment(HorizontalAlignment.valueOf(String.valueOf(param.get("align"))));
        }
        if (param.containsKey("wrap")) {
            style.setWrapText(Boolean.TRUE.equals(param.get("wrap")));
        }
        if (param.containsKey("format")) {
            // getFormat returns the index for a format string such as "0.00" and adds the format
            // to the workbook if it is new.
            style.setDataFormat(wb.createDataFormat().getFormat(String.valueOf(param.get("format"))));
        }
        style.setFont(font);
        return style;
    }
}
