package kd.sit.sitbp.common.api;

/**
 * 业务服务（SPI），由 BizServiceFactory 通过 ServiceLoader 加载
 */
public interface BizService {

    /**
     * 服务名，作为查找服务的唯一标识
     */
    String name();
}
