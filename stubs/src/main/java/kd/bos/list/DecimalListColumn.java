/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.DecimalListColumn: a list column showing a decimal field. */
package kd.bos.list;

public class DecimalListColumn extends ListColumn {
}
