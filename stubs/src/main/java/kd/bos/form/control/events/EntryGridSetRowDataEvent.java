/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.events.EntryGridSetRowDataEvent: fired by an entry grid before row values are sent to the client; values are column key -> (row index, value) lists that listeners may change in place. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;

public class EntryGridSetRowDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final Map<String, List<Tuple<Integer, Object>>> values;

    public EntryGridSetRowDataEvent(Object source, Map<String, List<Tuple<Integer, Object>>> values) {
        super(source);
        this.values = values;
    }

    public Map<String, List<Tuple<Integer, Object>>> getValues() {
        return values;
    }
}
