/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.CreateDateProp: the creation-time field, a DateTimeProp. */
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
