/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.container.TabAp: a design-time tab control holding its tab pages. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class TabAp extends ContainerAp<TabAp> {

    public void setTabStyle(int tabStyle) {
        setProperty("tabStyle", tabStyle);
    }
}
