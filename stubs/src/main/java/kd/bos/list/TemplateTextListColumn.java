/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.TemplateTextListColumn: a list column showing text built from a template. */
package kd.bos.list;

public class TemplateTextListColumn extends ListColumn {
}
