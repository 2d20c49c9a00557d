/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.container.AdvConAp: a design-time advanced (collapsible) container holding its child panels. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class AdvConAp extends ContainerAp<AdvConAp> {
}
