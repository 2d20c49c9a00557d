/*
 * A serializable type for exchange rate information that declares only its serial version id.
 */
package kd.sit.sitbp.common.exchangerate;

import java.io.Serializable;

/**
 * 汇率信息
 */
public class ExchangeRateInfo implements Serializable {

    private static final long serialVersionUID = -1418863070536911187L;
}
