/*
 * A serializable tax item record. It holds the item's multi-language name and its data status and
 * enable flag. It also holds the data type with length, precision and default value, and the data
 * direction. The record lists the tax categories the item belongs to and whether the item is an
 * income item. isCategory tests membership in one category, and getNameLocaleString gives the name
 * as a LocaleString.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 个税项目
 */
public class TaxItemEntity implements Serializable {

    private static final long serialVersionUID = 1973214871627372518L;

    private Long id;

    /**
     * Language code mapped to the name text for that language. The map may be null.
     */
    private Map<String, String> name;

    /**
     * 数据状态（C 已审核）、使用状态（1 可用）
     */
    private String status;

    /**
     * The usage state of the item, as described in the comment above status.
     */
    private String enable;

    /**
     * 数据类型（见 CalDataTypeEnum）、长度、精度
     */
    private Long datatypeId;

    /**
     * The maximum length of the item's value, read together with datatypeId.
     */
    private int dataLength;

    /**
     * The number of decimal places for numeric data types.
     */
    private int dataPrecisionScale;

    /**
     * The default value as text.
     */
    private String defaultValue;

    /**
     * 数据方向（见 CalTaxTypeEnum）
     */
    private Long caltaxtypeId;

    /**
     * 所属个税种类
     */
    private List<Long> categories;

    /**
     * 是否所得项目
     */
    private boolean incomeItem;

    /**
     * 是否属于该个税种类
     */
    public boolean isCategory(Long taxCategoryId) {
        // Returns false when no category list is set. contains compares with equals, so Long
        // values match by value and not by reference.
        return categories != null && categories.contains(taxCategoryId);
    }

    public LocaleString getNameLocaleString() {
        // A null name map is replaced by an empty map, so the result is an empty LocaleString
        // instead of an error.
        return LocaleString.fromMap(name == null ? Collections.<String, String>emptyMap() : name);
    }

    public Map<String, String> getName() {
        return name;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public List<Long> getCategories() {
        return categories;
    }

    public void setCategories(List<Long> categories) {
        this.categories = categories;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public Long getDatatypeId() {
        return datatypeId;
    }

    public void setDatatypeId(Long datatypeId) {
        this.datatypeId = datatypeId;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getDataPrecisionScale() {
        return dataPrecisionScale;
    }

    public void setDataPrecisionScale(int dataPrecisionScale) {
        this.dataPrecisionScale = dataPrecisionScale;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Long getCaltaxtypeId() {
        return caltaxtypeId;
    }

    public void setCaltaxtypeId(Long caltaxtypeId) {
        this.caltaxtypeId = caltaxtypeId;
    }

    public boolean isIncomeItem() {
        return incomeItem;
    }

    public void setIncomeItem(boolean incomeItem) {
        this.incomeItem = incomeItem;
    }
}
