/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.businessfield.CurrencyField: a design-time currency field, a BasedataField. */
package kd.bos.metadata.entity.businessfield;

public class CurrencyField extends BasedataField {
}
