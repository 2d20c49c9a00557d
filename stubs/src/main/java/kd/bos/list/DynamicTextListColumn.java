/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.DynamicTextListColumn: a list column whose text is computed at display time. */
package kd.bos.list;

public class DynamicTextListColumn extends ListColumn {
}
