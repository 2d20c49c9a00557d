/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.ConfirmCallBackListener: names the callback a confirm box answers to. */
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    // 接收回调的插件名
    private String pluginName;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public ConfirmCallBackListener(String callBackId, String pluginName) {
        this(callBackId);
        this.pluginName = pluginName;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getPluginName() {
        return pluginName;
    }
}
