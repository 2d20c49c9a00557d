/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.control.LabelAp: a design-time label; its name is the shown text. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<LabelAp> {

    public void setClickable(boolean clickable) {
        setProperty("clickable", clickable);
    }
}
