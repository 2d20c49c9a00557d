/*
 * Serializable type whose only member is its serialVersionUID.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

/**
 * 算税规则
 */
public class CalRuleEntity implements Serializable {

    private static final long serialVersionUID = 4208716379104338521L;
}
