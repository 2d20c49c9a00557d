/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.MuliLangTextProp: a multilang text field (value a LocaleString); a set-up aid for declaring entity types, the project does not name it. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;

public class MuliLangTextProp extends TextProp {

    @Override
    public Class<?> getPropertyType() {
        return ILocaleString.class;
    }
}
