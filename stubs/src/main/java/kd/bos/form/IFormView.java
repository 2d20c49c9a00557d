/* Stand-in for the Kingdee Cosmic platform interface kd.bos.form.IFormView: the view of an open page (see FormView for the stand-in's implementation). */
package kd.bos.form;

import java.util.Map;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void updateControlMetadata(String key, Map<String, Object> metadata);
}
