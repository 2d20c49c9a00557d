/* Stand-in's plain implementation of the Kingdee Cosmic platform interface kd.bos.form.IFormView: holds a page id, page cache, show parameter, data model (setModel is a set-up entry point), root control and client proxy, and records what was shown so a caller can read it back. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class FormView implements IFormView {
    private final String pageId;
    private final IPageCache pageCache = new PageCache();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    // 弹出的确认框：提示文本与回调标识
    private final List<String[]> confirms = new ArrayList<>();
    private final List<Object[]> confirmCalls = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final Container rootControl = new Container();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final Map<String, Control> controlIndex = new LinkedHashMap<>();
    private IDataModel model;

    public FormView(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    /**
     * Only the message and callback id are recorded; the stub never calls the listener back,
     * whereas the platform invokes the plugin's confirm callback once the user closes the dialog.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener) {
        confirms.add(new String[] {message, listener == null ? null : listener.getCallBackId()});
    }

    // 带明细与按钮名的确认框：另按调用参数原样记录
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNames, String customValue) {
        confirms.add(new String[] {message, listener == null ? null : listener.getCallBackId()});
        confirmCalls.add(new Object[] {message, detail, options, confirmType, listener, btnNames, customValue});
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    @Override
    public Control getRootControl() {
        return rootControl;
    }

    // 按标识登记控件，容器连同其下各层子控件
    @Override
    public void createControlIndex(List<Control> controls) {
        for (Control control : controls) {
            controlIndex.put(control.getKey(), control);
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    public Control getControl(String key) {
        return controlIndex.get(key);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(clientViewProxy) ? serviceClass.cast(clientViewProxy) : null;
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String[]> getConfirms() {
        return confirms;
    }

    public List<Object[]> getConfirmCalls() {
        return confirmCalls;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }
}
