/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.CheckBoxListColumn: a list column showing a checkbox field. */
package kd.bos.list;

public class CheckBoxListColumn extends ListColumn {
}
