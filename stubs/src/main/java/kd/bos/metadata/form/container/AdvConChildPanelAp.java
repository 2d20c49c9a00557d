/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.container.AdvConChildPanelAp: the design-time body panel of an advanced container. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class AdvConChildPanelAp extends ContainerAp<AdvConChildPanelAp> {
}
