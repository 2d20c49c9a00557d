/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.LargeTextProp: a large text field; its entity type also carries a "<name>_tag" text companion (see EntityType.registerSimpleProperty). */
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
