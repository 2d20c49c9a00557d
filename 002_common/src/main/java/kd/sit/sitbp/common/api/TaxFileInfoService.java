/*
 * A plug-in contract for one kind of supplementary tax file information stored in its own entity.
 * Implementations are service providers ordered by priority and grouped by application and general
 * name. They find existing information for tax files, gather new information from file data,
 * validate it and then operate on it. They can also abandon or delete it by file. The information
 * is either owned by one file or shared by several; getFileId and subIdToFile resolve which files
 * it belongs to.
 */
package kd.sit.sitbp.common.api;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 个税档案附属信息服务（SPI，META-INF/services 注册），由 TaxFileInfoServiceFactory 加载
 */
public interface TaxFileInfoService {

    /**
     * 优先级，越小越靠前
     */
    int priority();

    /**
     * 负责的实体标识
     */
    String entityNumber();

    /**
     * 所服务档案的应用
     */
    String supportAppId();

    /**
     * 通用名称，同一应用下的服务键
     */
    String generaName();

    /**
     * 属性别名 - 本实体属性
     */
    Map<String, String> propMappings();

    /**
     * 带实体标识的完整属性键
     */
    default String fullPropKey(String key) {
        // Prefixes the key with the entity number and a dot. For example, entity number abc and
        // key name give abc.name.
        return entityNumber() + '.' + key;
    }

    /**
     * Reads the key information of a single tax file object, keyed by property name.
     */
    Map<String, Object> findKeyInfoByFileBoId(DynamicObject taxFile);

    /**
     * Reads the requested properties of one version, keyed by property name.
     */
    Map<String, Object> findMapByVid(long vid, Set<String> props);

    /**
     * @return 版本ID - 属性值
     */
    Map<Long, Map<String, Object>> findInfoByVidSet(Set<Long> vIds, Set<String> props);

    /**
     * @return 档案ID - 属性值
     */
    Map<Long, Map<String, Object>> findInfoByVidSetResultByFile(Set<Long> vIds, Set<String> props);

    /**
     * 查找档案已有的附属信息
     */
    DynamicObject[] findInfo(Map<Long, DynamicObject> taxFiles, TaxFileOpContext taxFileOpContext);

    /**
     * 是否档案下属信息（否则为多个档案共用的信息）
     */
    boolean isSubInfo();

    /**
     * 附属信息所属档案ID
     */
    Long getFileId(DynamicObject info);

    /**
     * 共用信息ID - 档案ID列表
     */
    Map<Long, List<Long>> subIdToFile(Collection<DynamicObject> taxFiles);

    /**
     * 从档案中汇集附属信息
     */
    void gatherInfoFrom(TaxFileOpContext taxFileOpContext, DynamicObject[] taxFiles, Map<Long, DynamicObject> extraInfo);

    /**
     * 校验附属信息，结果中的主键为附属信息主键
     */
    OperationResult validate(Map<Long, DynamicObject> extraInfo, Map<Long, DynamicObject> taxFiles, TaxFileOpContext taxFileOpContext);

    /**
     * Runs the operation on information gathered from the given tax files. The result is an
     * OperationResult, as with validate.
     */
    OperationResult operate(Map<Long, DynamicObject> extraInfo, DynamicObject[] taxFiles, TaxFileOpContext taxFileOpContext);

    /**
     * Abandons the information belonging to the given files and reports the outcome as a
     * BaseResult.
     */
    BaseResult<?> abandonByFiles(Map<Long, DynamicObject> taxFiles);

    /**
     * Deletes the information belonging to the given files and reports the outcome as a
     * BaseResult.
     */
    BaseResult<?> deleteByFiles(Map<Long, DynamicObject> taxFiles);

    /**
     * @return 档案ID - 期间内生效的版本ID
     */
    Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> taxFileBoIds, Date start, Date end);

    /**
     * @return 相关实体标识 - 属性
     */
    Map<String, Set<String>> relatedEntityNumber();

    /**
     * Reads the requested properties of related information for the given file ids. A date is
     * supplied per id in taxFileBoIdAndBsed.
     */
    Map<Long, DynamicObject> getRelatedInfo(Set<Long> taxFileBoIds, Map<Long, Date> taxFileBoIdAndBsed, Set<String> props);
}
