/* Stand-in for the HR base platform enum kd.hr.hbp.business.service.formula.enums.DataTypeEnum: the data type of a formula item. */
package kd.hr.hbp.business.service.formula.enums;

public enum DataTypeEnum {
    TEXT, NUM, INT, MONEY, DATE, BOOLEAN, BASE
}
