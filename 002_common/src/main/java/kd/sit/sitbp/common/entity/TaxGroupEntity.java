/*
 * Serializable bean that describes a tax group by id, number, a map of names and a taxpayer type
 * id, each with a plain getter and setter. All fields are boxed or references, so each starts as
 * null. The name map is stored by reference, so later changes to the caller's map show through
 * getName.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 税组
 */
public class TaxGroupEntity implements Serializable {

    private static final long serialVersionUID = 3431946712869062471L;

    private Long id;

    private String number;

    private Map<String, String> name;

    private Long taxpayerTypeId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Map<String, String> getName() {
        return name;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public Long getTaxpayerTypeId() {
        return taxpayerTypeId;
    }

    public void setTaxpayerTypeId(Long taxpayerTypeId) {
        this.taxpayerTypeId = taxpayerTypeId;
    }
}
