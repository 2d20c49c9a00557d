/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.EntryGrid: the grid control of an entry; its key is the entry key and its columns are its child controls. */
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class EntryGrid extends Container {

    public String getEntryKey() {
        return getKey();
    }
}
