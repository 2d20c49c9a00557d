/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.control.EntryAp: the design-time description of an entry grid; holds its columns (field, group and container aps) and grid settings. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryAp extends ContainerAp<EntryAp> {

    public void setOrderAndFilter(int orderAndFilter) {
        setProperty("orderAndFilter", orderAndFilter);
    }

    public void setRowHeight(String rowHeight) {
        setProperty("rowHeight", rowHeight);
    }

    public void setShowSeq(boolean showSeq) {
        setProperty("showSeq", showSeq);
    }

    public void setShowSelChexkbox(boolean showSelCheckbox) {
        setProperty("showSelChexkbox", showSelCheckbox);
    }

    public void setMulti(boolean multi) {
        setProperty("multi", multi);
    }

    public void setShowGridConfig(boolean showGridConfig) {
        setProperty("showGridConfig", showGridConfig);
    }
}
