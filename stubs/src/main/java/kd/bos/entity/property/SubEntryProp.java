/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.SubEntryProp: a sub-entry field inside entry rows, an EntryProp. */
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
}
