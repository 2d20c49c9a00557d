/* Stand-in for the HR base platform class kd.hr.hbp.business.service.formula.cal.vo.CalItemVO: describes one formula calculation item (id, name, data type, length, scale). */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.io.Serializable;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

public class CalItemVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String uniqueCode;
    private String name;
    private DataTypeEnum dataType;
    private int dataLength;
    private int scale;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
