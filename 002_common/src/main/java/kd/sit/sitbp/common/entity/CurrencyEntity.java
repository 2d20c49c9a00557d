/*
 * Serializable holder of a currency's Long id; the id is boxed, so it stays null until setId is
 * called.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

/**
 * 币种
 */
public class CurrencyEntity implements Serializable {

    private static final long serialVersionUID = 6186398720342418157L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
