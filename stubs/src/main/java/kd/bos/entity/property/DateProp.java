/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.DateProp: a date field, a DateTimeProp. */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
