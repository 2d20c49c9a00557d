package kd.sit.sitbp.common.vo;

import java.io.Serializable;

/**
 * 联动方案中一个核算项目的执行上下文
 */
public class CollaActContext implements Serializable {

    private static final long serialVersionUID = -4652187395025370824L;
}
