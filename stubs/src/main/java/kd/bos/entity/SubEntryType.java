/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.SubEntryType: the row type of a sub-entry (rows inside entry rows). */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
