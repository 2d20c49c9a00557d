/* Stand-in for the Kingdee Cosmic platform interface kd.bos.form.IFormView: the view of an open page (see FormView for the stand-in's implementation). */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                     ConfirmCallBackListener listener, Map<Integer, String> btnNames, String customValue);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    IDataModel getModel();

    Control getRootControl();

    void createControlIndex(List<Control> controls);

    <T> T getService(Class<T> serviceClass);
}
