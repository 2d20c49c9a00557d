/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.VoucherNoListColumn: a list column showing a voucher number. */
package kd.bos.list;

public class VoucherNoListColumn extends ListColumn {
}
