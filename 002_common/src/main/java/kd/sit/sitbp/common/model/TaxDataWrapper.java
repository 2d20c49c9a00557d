/*
 * Indexes tax data rows in two levels, from tax category id to tax item id to entry row. addData
 * builds the index from each record's entryentity collection and getItem reads it back. basicData
 * is stored separately and only through its setter.
 */
package kd.sit.sitbp.common.model;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 个税数据的索引：个税种类 - 个税项目 - 数据分录行
 */
public class TaxDataWrapper implements Serializable {

    private static final long serialVersionUID = 3592409147731630811L;

    /**
     * 基本信息（taxdatabasic）
     */
    private DynamicObject basicData;

    private Map<Long, Map<Long, DynamicObject>> itemData;

    /**
     * 按单据的个税种类（taxcategory）和分录行的个税项目（entryentity.taxitem）加入索引
     */
    public void addData(DynamicObject taxData) {
        if (itemData == null) {
            itemData = Maps.newLinkedHashMap();
        }
        // Records that share a category merge into one inner map, and insertion order is kept at
        // both levels.
        Map<Long, DynamicObject> items = itemData.computeIfAbsent(taxData.getLong("taxcategory.id"),
                key -> Maps.newLinkedHashMap());
        DynamicObjectCollection rows = taxData.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // A later row with the same tax item id under the same category replaces the earlier
            // one.
            items.put(row.getLong("taxitem.id"), row);
        }
    }

    /**
     * 某个税种类下某个税项目的分录行，没有时为 null
     */
    public DynamicObject getItem(Long itemId, Long catId) {
        // Arguments come item first and category second, the reverse of the map nesting. A missing
        // level at either step yields null.
        Map<Long, DynamicObject> items = itemData == null ? null : itemData.get(catId);
        return items == null ? null : items.get(itemId);
    }

    public DynamicObject getBasicData() {
        return basicData;
    }

    public void setBasicData(DynamicObject basicData) {
        this.basicData = basicData;
    }

    public Map<Long, Map<Long, DynamicObject>> getItemData() {
        return itemData;
    }
}
