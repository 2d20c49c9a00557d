/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.DateField: a design-time date field, a DateTimeField. */
package kd.bos.metadata.entity.commonfield;

public class DateField extends DateTimeField {
}
