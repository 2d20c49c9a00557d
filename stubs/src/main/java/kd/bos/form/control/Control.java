/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.Control: a runtime control of an open page; holds its key, view and data model, and takes the view's client proxy when bound to a view. */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;
    private IDataModel model;
    // 发往前端的指令通道，绑定视图时取视图的代理
    protected IClientViewProxy clientViewProxy;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    // 未单独设置时取视图的数据模型
    public IDataModel getModel() {
        if (model == null && view != null) {
            return view.getModel();
        }
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }
}
