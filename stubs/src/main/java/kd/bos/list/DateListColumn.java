/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.DateListColumn: a list column showing a date field with its display format. */
package kd.bos.list;

public class DateListColumn extends ListColumn {
    private String displayFormatString;

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }
}
