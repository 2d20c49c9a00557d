/*
 * Base class for linked-execution plugins with three hook methods. Each default does nothing, and
 * the two that return error lists return an empty one, so a subclass overrides only the hooks it
 * needs.
 */
package kd.sit.sitbp.common.vo;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 云端联动执行插件的基类，按类名反射创建（需公有无参构造）
 */
public abstract class AbstractCloudCollaExecutePlugin implements Serializable {

    private static final long serialVersionUID = -1102637914357367140L;

    /**
     * 数据组装后调用，插件把要保存的数据放入 collaRuleExeResultDatas
     *
     * @return 错误信息
     */
    public List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResultData,
                                          Map<String, List<DynamicObject>> fieldRuleResultData,
                                          Map<String, List<DynamicObject>> collaRuleExeResultDatas,
                                          Map<String, Object> commonDatas, Map<String, Object> ruleEngineMap,
                                          String objectName) {
        // Collections.emptyList() is immutable, so callers must not add to the default result.
        return Collections.emptyList();
    }

    /**
     * 在保存事务内执行，返回错误信息时回滚
     */
    public List<String> execute(List<DynamicObject> dataOfObject, Map<String, Object> ruleEngineMap) {
        return Collections.emptyList();
    }

    /**
     * 事务提交后执行
     */
    public void afterCommit(List<DynamicObject> dataOfObject, Map<String, Object> ruleEngineMap) {
    }
}
