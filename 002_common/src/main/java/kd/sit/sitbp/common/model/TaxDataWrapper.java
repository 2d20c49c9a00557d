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

    private Map<Long, Map<Long, DynamicObject>> itemData;

    /**
     * 按单据的个税种类（taxcategory）和分录行的个税项目（entryentity.taxitem）加入索引
     */
    public void addData(DynamicObject taxData) {
        if (itemData == null) {
            itemData = Maps.newLinkedHashMap();
        }
        Map<Long, DynamicObject> items = itemData.computeIfAbsent(taxData.getLong("taxcategory.id"),
                key -> Maps.newLinkedHashMap());
        DynamicObjectCollection rows = taxData.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            items.put(row.getLong("taxitem.id"), row);
        }
    }

    public Map<Long, Map<Long, DynamicObject>> getItemData() {
        return itemData;
    }
}
