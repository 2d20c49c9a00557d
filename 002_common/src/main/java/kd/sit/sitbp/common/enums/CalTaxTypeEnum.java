/*
 * The data direction of a tax item. Code 1 means the item feeds the tax calculation and code 2
 * means it is a result of it.
 */
package kd.sit.sitbp.common.enums;

/**
 * 个税项目的数据方向：参与算税（输入）或算税结果（输出）
 */
public enum CalTaxTypeEnum {

    TO_TAX("1"),
    FROM_TAX("2");

    private final String code;

    CalTaxTypeEnum(String code) {
        this.code = code;
    }

    /**
     * 数据方向是否为算税结果
     */
    public static boolean fromTaxByCode(String code) {
        // A null or unknown code gives false.
        return FROM_TAX.code.equals(code);
    }

    /**
     * 数据方向基础资料的 id 是否为算税结果（基础资料 id 与编码一致）
     */
    public static boolean fromTaxById(Long id) {
        // Compares the id's decimal text with the code, so id 2 matches FROM_TAX and a null id
        // gives false.
        return id != null && FROM_TAX.code.equals(String.valueOf(id));
    }
}
