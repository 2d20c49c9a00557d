/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.control.EntryFieldGroupAp: a column group of an entry grid, holding sub-groups and field columns. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryFieldGroupAp extends ContainerAp<EntryFieldGroupAp> {
}
