/*
 * Holds the display settings of one list column: its position, key, data type, title, date format,
 * combo and base-data flags, precision and length. Callers fill it through the six-argument
 * constructor or the setters. clone gives an independent field-by-field copy, and the scale and
 * length getters report 0 when unset.
 */
package kd.sit.sitbp.business.helper.listpage;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

/**
 * @ClassName:列表字段属性集合
 *
 */
public class ColumnEntity implements Cloneable, Serializable {

    /**
     * Used only to record a failure inside clone.
     */
    private static final Log logger = LogFactory.getLog(ColumnEntity.class);

    private static final long serialVersionUID = -7149264524339511658L;

    // 列序号
    private int seq;

    // 列ID
    private String listFieldKey;

    // 列字段类型
    private DataTypeEnum dataType;

    // 列显示标题名
    private String listFieldName;

    //日期显示格式,dataType为DATE时使用
    private String displayFormatString;

    //是否是下拉列
    private Boolean isComboListColumn;

    /**
     * Carried through clone and serialization together with the other fields.
     */
    private Boolean isBaseData;

    //字段精度
    private Integer scale;

    //字段长度
    private Integer dataLength;


    public ColumnEntity() {

    }

    /**
     * Leaves isComboListColumn, isBaseData and dataLength null until their setters are called.
     */
    public ColumnEntity(int seq, String listFieldKey, DataTypeEnum dataType, String listFieldName, String displayFormatString, Integer scale) {
        this.seq = seq;
        this.listFieldKey = listFieldKey;
        this.dataType = dataType;
        this.listFieldName = listFieldName;
        this.displayFormatString = displayFormatString;
        this.scale = scale;
    }

    @Override
    public ColumnEntity clone() {
        ColumnEntity columnEntity = null;
        try {
            // Object.clone copies every field shallowly, which is enough here because all fields
            // are immutable strings, enums, boxed values or a primitive. Since this class
            // implements Cloneable the exception below does not occur, but if it did, null would
            // be returned after logging.
            columnEntity = (ColumnEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            logger.error("ColumnEntity.clone, ", e);
        }
        return columnEntity;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getListFieldName() {
        return listFieldName;
    }

    public void setListFieldName(String listFieldName) {
        this.listFieldName = listFieldName;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }


    public Boolean getComboListColumn() {
        // Returns the raw Boolean, so an unset flag yields null and unboxing it would throw
        // NullPointerException.
        return isComboListColumn;
    }

    public void setComboListColumn(Boolean comboListColumn) {
        isComboListColumn = comboListColumn;
    }

    public Integer getScale() {
        // A never-set scale reads as 0, so callers never receive null here.
        return scale == null ? 0 : scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public Integer getDataLength() {
        // Same defaulting as getScale: a null length is reported as 0.
        return dataLength == null ? 0 : dataLength;
    }

    public void setDataLength(Integer dataLength) {
        this.dataLength = dataLength;
    }
}
