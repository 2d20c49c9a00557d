/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.container.FlexPanelAp: a design-time flex panel holding its child controls. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class FlexPanelAp extends ContainerAp<FlexPanelAp> {

    public void setCustomeStyles(String customeStyles) {
        setProperty("customeStyles", customeStyles);
    }
}
