/*
 * Serializable type whose only member is its serialVersionUID, so instances carry no data.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

/**
 * 算税公式
 */
public class TaxCalFormulaEntity implements Serializable {

    private static final long serialVersionUID = -6610583360741240347L;
}
