/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.AmountProp: an amount field, a DecimalProp. */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
