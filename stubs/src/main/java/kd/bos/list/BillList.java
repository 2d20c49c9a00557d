/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.BillList: the list control of a list page, holding the grid container with its columns. */
package kd.bos.list;

import kd.bos.form.container.Container;

public class BillList extends Container {
}
