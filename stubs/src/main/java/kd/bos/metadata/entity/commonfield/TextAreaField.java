/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.TextAreaField: a design-time multi-line text field, a TextField. */
package kd.bos.metadata.entity.commonfield;

public class TextAreaField extends TextField {
}
