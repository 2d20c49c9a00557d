/* Stand-in for the Kingdee Cosmic platform interface kd.bos.form.control.events.EntryGridSetRowDataListener: told when an entry grid sets row values. */
package kd.bos.form.control.events;

public interface EntryGridSetRowDataListener {

    void entryGridSetRowData(EntryGridSetRowDataEvent evt);
}
