/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.AbstractFormPlugin: the base of form plug-ins, holding the view it serves and its plug-in name (set by whoever opens the form). */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {
    private IFormView view;
    private String pluginName;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
}
