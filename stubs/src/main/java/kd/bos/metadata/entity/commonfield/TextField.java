/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.TextField: a design-time text field (max length, edit style). */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.TextProp;

public class TextField extends Field<TextProp> {
    private int maxLength;
    private int editStyle;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }
}
