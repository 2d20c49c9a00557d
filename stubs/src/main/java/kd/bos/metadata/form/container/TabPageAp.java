/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.container.TabPageAp: a design-time tab page holding its child controls. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class TabPageAp extends ContainerAp<TabPageAp> {
}
