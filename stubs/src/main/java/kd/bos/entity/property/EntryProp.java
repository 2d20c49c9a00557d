/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.EntryProp: an entry (grid) field; its value is the live collection of rows of an EntryType. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class EntryProp extends DynamicCollectionProperty {
}
