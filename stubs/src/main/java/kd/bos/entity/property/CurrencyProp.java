/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.CurrencyProp: a currency field, a BasedataProp. */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
