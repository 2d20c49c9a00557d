/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.BigIntProp: a big-integer field (value a Long); a DecimalProp so that getScale() is there. */
package kd.bos.entity.property;

public class BigIntProp extends DecimalProp {

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }
}
