/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.IntegerField: a design-time integer field, a DecimalField. */
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends DecimalField {
}
