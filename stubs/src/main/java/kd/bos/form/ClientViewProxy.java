/* Stand-in's plain implementation of the Kingdee Cosmic platform interface kd.bos.form.IClientViewProxy: records each control method sent to the client so a caller can read it back. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class ClientViewProxy implements IClientViewProxy {
    // 每条为 {控件标识, 方法名, 参数数组}
    private final List<Object[]> controlMethodCalls = new ArrayList<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        controlMethodCalls.add(new Object[]{key, methodName, args});
    }

    public List<Object[]> getControlMethodCalls() {
        return controlMethodCalls;
    }
}
