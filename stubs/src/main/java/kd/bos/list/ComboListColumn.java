/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.ComboListColumn: a list column showing a combo (drop-down) field. */
package kd.bos.list;

public class ComboListColumn extends ListColumn {
}
