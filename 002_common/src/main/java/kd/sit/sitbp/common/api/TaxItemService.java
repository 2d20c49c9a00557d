package kd.sit.sitbp.common.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.entity.TaxItemEntity;

/**
 * 个税项目服务，实现由调用方通过 BizService 的 SPI 提供，服务名为 "TaxItemService"
 */
public interface TaxItemService extends BizService {

    /**
     * 加载国家地区、个税种类下的个税项目（含未审核、禁用的项目）
     *
     * @param countryId 国家地区
     * @param taxCategoryId 个税种类
     * @param taxTaskId 个税任务，0 表示不限任务
     * @param onlyEnable 是否只取可用的项目
     * @param filters 附加过滤条件
     * @return 个税项目id - 个税项目
     */
    Map<Long, TaxItemEntity> loadTaxItems(long countryId, long taxCategoryId, long taxTaskId, boolean onlyEnable,
                                          QFilter[] filters);
}
