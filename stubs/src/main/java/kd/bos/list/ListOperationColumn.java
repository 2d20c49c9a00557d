/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.ListOperationColumn: the list column holding row operation links. */
package kd.bos.list;

public class ListOperationColumn extends ListColumn {
}
