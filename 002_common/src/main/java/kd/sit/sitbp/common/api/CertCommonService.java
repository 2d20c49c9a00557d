/*
 * A licence check service for each application, found by application code. It decides whether
 * persons without an assigned licence may proceed.
 */
package kd.sit.sitbp.common.api;

import java.util.List;

import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BizServiceFactory;

/**
 * 各业务应用的许可校验服务（SPI），服务名为应用编码：hcsi、sitbs、sitbp、sitcs、itc
 */
public interface CertCommonService extends BizService {

    /**
     * 按应用编码查找许可校验服务，未找到时抛出异常
     */
    static CertCommonService lookUpCertCommonService(String appCode) {
        return BizServiceFactory.lookup(appCode);
    }

    /**
     * 校验尚未分配许可的人员是否可以放行
     */
    BaseResult<?> isBizPass(List pids);
}
