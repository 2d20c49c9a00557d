/* Stand-in for the Kingdee Cosmic platform interface kd.bos.dataentity.entity.ILocaleString: a multilang text, a map language -> text. */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
