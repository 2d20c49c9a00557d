/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.TimeListColumn: a list column showing a time field. */
package kd.bos.list;

public class TimeListColumn extends ListColumn {
}
