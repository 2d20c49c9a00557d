package kd.sit.sitbp.common.util;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 字符串工具：isEmpty、isNotEmpty、equals 与 HR 平台的 HRStringUtils 相同
 */
public final class SITStringUtils extends HRStringUtils {

    private SITStringUtils() {
    }
}
