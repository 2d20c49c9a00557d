/* Stand-in for the HR base platform enum kd.hr.hbp.business.service.formula.enums.CalItemTypeEnum: the kind of a formula item's source. */
package kd.hr.hbp.business.service.formula.enums;

public enum CalItemTypeEnum {
    BASE_DATA, ENUM
}
