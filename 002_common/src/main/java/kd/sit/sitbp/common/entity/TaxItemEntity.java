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

    private Map<String, String> name;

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
        return categories != null && categories.contains(taxCategoryId);
    }

    public LocaleString getNameLocaleString() {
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

    public boolean isIncomeItem() {
        return incomeItem;
    }

    public void setIncomeItem(boolean incomeItem) {
        this.incomeItem = incomeItem;
    }
}
