/* Stand-in for the Kingdee Cosmic platform class kd.bos.list.ViewCommonUtil: decodes a user's column "visible" setting, a bit mask: 1 = shown in the list, 2 = shown in the lookup list (0 hides the column everywhere); isList is not told apart. */
package kd.bos.list;

public class ViewCommonUtil {

    private static final int LIST_VISIBLE = 1;
    private static final int LOOKUP_VISIBLE = 2;

    public static boolean getListColumnVisible(boolean isList, boolean isLookUp, int visible) {
        return (visible & (isLookUp ? LOOKUP_VISIBLE : LIST_VISIBLE)) != 0;
    }
}
