/*
 * A serializable tax category record. It holds the id, the number, a multi-language name, the
 * taxpayer type, the group id and number, and income item names keyed like the name map.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 个税种类
 */
public class TaxCategoryEntity implements Serializable {

    private static final long serialVersionUID = -2853466404271380226L;

    private Long id;

    private String number;

    /**
     * Language code mapped to the name text for that language. The map may be null.
     */
    private Map<String, String> name;

    /**
     * The id of the taxpayer type this category belongs to.
     */
    private Long taxpayerTypeId;

    /**
     * The id of the group this category belongs to. The group number is kept next to it.
     */
    private Long groupId;

    private String groupNumber;

    /**
     * 所得项目名称
     */
    private Map<String, String> incomeItem;

    /**
     * Builds a LocaleString from the name map. When no name map is set, it falls back to a
     * LocaleString built from the category number.
     */
    public LocaleString getNameLocaleString() {
        // Checking for null first avoids passing a null map to LocaleString.fromMap.
        if (name == null) {
            return new LocaleString(number);
        }
        return LocaleString.fromMap(name);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Map<String, String> getName() {
        return name;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public Long getTaxpayerTypeId() {
        return taxpayerTypeId;
    }

    public void setTaxpayerTypeId(Long taxpayerTypeId) {
        this.taxpayerTypeId = taxpayerTypeId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public Map<String, String> getIncomeItem() {
        return incomeItem;
    }

    public void setIncomeItem(Map<String, String> incomeItem) {
        this.incomeItem = incomeItem;
    }
}
