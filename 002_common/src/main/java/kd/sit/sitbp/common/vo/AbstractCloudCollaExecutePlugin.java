package kd.sit.sitbp.common.vo;

import java.io.Serializable;

/**
 * 云端联动执行插件的基类，按类名反射创建（需公有无参构造）
 */
public abstract class AbstractCloudCollaExecutePlugin implements Serializable {

    private static final long serialVersionUID = -1102637914357367140L;
}
