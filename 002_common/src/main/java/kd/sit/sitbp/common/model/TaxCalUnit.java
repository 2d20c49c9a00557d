/*
 * A mutable, serializable container for one tax calculation unit. It holds a source data batch key
 * and record, the tax file and tax unit, the tax categories involved, extra parameters, raw data
 * grouped by raw data batch, the raw data basic records, and the tax data. Collections are created
 * on first add, so getters can return null before anything is loaded. addTaxRawData(DynamicObject)
 * finds a record's batch through the basics already added, so basics must be added before their
 * raw data.
 */
package kd.sit.sitbp.common.model;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 算税单元：一个数据批次（一条算税记录）及其加载的数据
 */
public class TaxCalUnit implements Serializable {

    private static final long serialVersionUID = 4687296536720826473L;

    /**
     * The batch key of this unit. currentRawData uses it to pick this batch's raw data.
     */
    private String srcDataKey;

    private Map<String, Object> srcData;

    private Long taxFileId;

    private Long taxUnitId;

    /**
     * 涉及的个税种类
     */
    private Set<Long> catIds;

    /**
     * 附加参数（isLocalCal、taxStatus、bizStatus 等）
     */
    private Map<String, Object> extraParam;

    /**
     * 原始数据：原始数据批次 - 数据索引
     */
    private Map<String, TaxDataWrapper> rawData;

    /**
     * 原始数据基本信息（按创建时间倒序加入）
     */
    private List<DynamicObject> taxRawDataBasics;

    /**
     * 个税数据：基本信息及个税数据、预扣数据的分录
     */
    private TaxDataWrapper taxData;

    /**
     * A null collection is ignored. The first call copies the ids into an insertion-ordered set
     * and later calls merge into it, so duplicates are dropped and the first-seen order is kept.
     */
    public void addCatIds(Collection<Long> taxCategoryIds) {
        if (taxCategoryIds == null) {
            return;
        }
        if (catIds == null) {
            catIds = new LinkedHashSet<>(taxCategoryIds);
        } else {
            catIds.addAll(taxCategoryIds);
        }
    }

    public void addCatIds(Long... taxCategoryIds) {
        // A varargs wrapper that ignores a null array. For example, a first call addCatIds(3L, 5L,
        // 3L) leaves {3, 5} in that order.
        addCatIds(taxCategoryIds == null ? null : Arrays.asList(taxCategoryIds));
    }

    public Object getExtraParam(String key) {
        return extraParam == null ? null : extraParam.get(key);
    }

    public void putExtraParam(String key, Object value) {
        if (extraParam == null) {
            // The map is created on the first put.
            extraParam = Maps.newHashMapWithExpectedSize(8);
        }
        extraParam.put(key, value);
    }

    /**
     * 加入某原始数据批次的原始数据单据
     */
    public void addTaxRawData(String rawDataKey, DynamicObject taxRawData) {
        if (rawData == null) {
            rawData = Maps.newHashMapWithExpectedSize(4);
        }
        // Each raw data batch key gets its own wrapper the first time it is used. A null key is
        // allowed by HashMap.
        rawData.computeIfAbsent(rawDataKey, key -> new TaxDataWrapper()).addData(taxRawData);
    }

    /**
     * 加入原始数据单据，原始数据批次取其原始数据基本信息（taxdatabasic）的 rawdatakey
     */
    public void addTaxRawData(DynamicObject taxRawData) {
        // The basic is matched by a linear scan comparing its id with the record's taxdatabasic
        // reference id.
        long basicId = taxRawData.getLong("taxdatabasic.id");
        String rawDataKey = null;
        if (taxRawDataBasics != null) {
            for (DynamicObject basic : taxRawDataBasics) {
                if (basic.getLong("id") == basicId) {
                    rawDataKey = basic.getString("rawdatakey");
                    break;
                }
            }
        }
        // When no loaded basic matches, rawDataKey stays null and the record is grouped under the
        // null key. currentRawData returns that group only when srcDataKey is also null.
        addTaxRawData(rawDataKey, taxRawData);
    }

    public void addTaxRawDataBasic(DynamicObject taxRawDataBasic) {
        if (taxRawDataBasics == null) {
            taxRawDataBasics = new ArrayList<>(4);
        }
        taxRawDataBasics.add(taxRawDataBasic);
    }

    public List<DynamicObject> getTaxRawDataBasics() {
        return taxRawDataBasics;
    }

    public void setTaxDataBasic(DynamicObject taxDataBasic) {
        computeTaxData().setBasicData(taxDataBasic);
    }

    public void addTaxData(DynamicObject taxDatum) {
        computeTaxData().addData(taxDatum);
    }

    /**
     * 加入某个税种类的预扣数据，其分录覆盖同项目的个税数据
     */
    public void addPrepareData(long catId, DynamicObject prepareData) {
        // The prepare data goes into the same wrapper as the regular tax data, which is created on
        // first use.
        computeTaxData().addData(prepareData);
    }

    /**
     * 个税数据，未加载时为 null
     */
    public TaxDataWrapper getTaxData() {
        return taxData;
    }

    /**
     * Creates the tax data wrapper on first use. setTaxDataBasic, addTaxData and addPrepareData
     * all share it.
     */
    private TaxDataWrapper computeTaxData() {
        if (taxData == null) {
            taxData = new TaxDataWrapper();
        }
        return taxData;
    }

    /**
     * 本批次（原始数据批次与本单元数据批次相同）的原始数据
     */
    public TaxDataWrapper currentRawData() {
        // Returns the raw data group whose batch key equals srcDataKey. It returns null when no
        // raw data was added or no group has that key.
        return rawData == null ? null : rawData.get(srcDataKey);
    }

    public String getSrcDataKey() {
        return srcDataKey;
    }

    public void setSrcDataKey(String srcDataKey) {
        this.srcDataKey = srcDataKey;
    }

    public Map<String, Object> getSrcData() {
        return srcData;
    }

    public void setSrcData(Map<String, Object> srcData) {
        this.srcData = srcData;
    }

    public Long getTaxFileId() {
        return taxFileId;
    }

    public void setTaxFileId(Long taxFileId) {
        this.taxFileId = taxFileId;
    }

    public Long getTaxUnitId() {
        return taxUnitId;
    }

    public void setTaxUnitId(Long taxUnitId) {
        this.taxUnitId = taxUnitId;
    }

    /**
     * The set itself is returned, not a copy. It is null until addCatIds is called with a non-null
     * argument.
     */
    public Set<Long> getCatIds() {
        return catIds;
    }
}
