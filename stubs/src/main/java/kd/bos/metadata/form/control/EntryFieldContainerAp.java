/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.control.EntryFieldContainerAp: a column container of an entry grid, holding sub-containers and field columns. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryFieldContainerAp extends ContainerAp<EntryFieldContainerAp> {
}
