/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.resource.ResManager: returns the given text, formatted when params are given. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceKey, String projectKey, Object... params) {
        if (text == null || params == null || params.length == 0) {
            return text;
        }
        return MessageFormat.format(text, params);
    }
}
