/*
 * Serializable type whose only member is its serialVersionUID.
 */
package kd.sit.sitbp.common.entity.accumulator;

import java.io.Serializable;

/**
 * 累计项信息
 */
public class AccumulatorInfo implements Serializable {

    private static final long serialVersionUID = 2926035312542137459L;
}
