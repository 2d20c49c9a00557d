/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.CardListColumn: a card-style list column (several fields in one cell). */
package kd.bos.list;

public class CardListColumn extends ListColumn {
}
