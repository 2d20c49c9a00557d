/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.ModifyDateProp: the modification-time field, a DateTimeProp. */
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
