/*
 * A serializable holder for one formula calculation item. It records the item type, the entity and
 * property the value is read from, the formula engine's item descriptor, and query filters for the
 * item's F7 selection.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.enums.CalItemTypeEnum;

/**
 * 公式计算项：类型、取值实体与属性、计算项描述及 F7 过滤条件
 */
public class TaxCalItemEntity implements Serializable {

    private static final long serialVersionUID = -7471529640813961707L;

    private CalItemTypeEnum itemType;

    /**
     * The entity the item's value is read from.
     */
    private String entityNumber;

    /**
     * The property of that entity that holds the value.
     */
    private String propertyField;

    private CalItemVO calItemVO;

    /**
     * Filters applied when the item is picked from an F7 list. The array may be null when no
     * filter is set.
     */
    private QFilter[] qFilters;

    public CalItemTypeEnum getItemType() {
        return itemType;
    }

    public void setItemType(CalItemTypeEnum itemType) {
        this.itemType = itemType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getPropertyField() {
        return propertyField;
    }

    public void setPropertyField(String propertyField) {
        this.propertyField = propertyField;
    }

    public CalItemVO getCalItemVO() {
        return calItemVO;
    }

    public void setCalItemVO(CalItemVO calItemVO) {
        this.calItemVO = calItemVO;
    }

    /**
     * The getter and setter keep the lowercase q from the field name, so bean-style property
     * access sees the name qFilters.
     */
    public QFilter[] getqFilters() {
        return qFilters;
    }

    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }
}
