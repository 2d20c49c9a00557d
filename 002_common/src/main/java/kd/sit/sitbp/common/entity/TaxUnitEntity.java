/*
 * A serializable tax unit with an id and a multi-language name. It is built from a tax task's unit
 * row and can return the name for the current language.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 纳税单位
 */
public class TaxUnitEntity implements Serializable {

    private static final long serialVersionUID = -5000417569412331468L;

    private Long id;

    private Map<String, String> name;

    /**
     * @param taxTaskUnitRow 个税任务的纳税单位分录行（taxtaskunitentry）
     */
    public static TaxUnitEntity newInstance(DynamicObject taxTaskUnitRow) {
        TaxUnitEntity taxUnit = new TaxUnitEntity();
        // Reads the id through the taxunit reference on the row.
        taxUnit.setId(taxTaskUnitRow.getLong("taxunit.id"));
        // The LocaleString read from the row is stored directly as the name map, which works
        // because setName accepts it as a Map.
        taxUnit.setName(taxTaskUnitRow.getLocaleString("taxunit.name"));
        return taxUnit;
    }

    /**
     * 当前语言的名称
     */
    public String localName() {
        // Returns null when no name is set. Otherwise it returns the value for the current
        // language.
        return name == null ? null : LocaleString.fromMap(name).getLocaleValue();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, String> getName() {
        return name;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }
}
