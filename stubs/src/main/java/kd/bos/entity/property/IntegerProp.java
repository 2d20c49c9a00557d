/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.IntegerProp: an integer field (value an Integer); a DecimalProp as on the platform. */
package kd.bos.entity.property;

public class IntegerProp extends DecimalProp {

    @Override
    public Class<?> getPropertyType() {
        return Integer.class;
    }
}
