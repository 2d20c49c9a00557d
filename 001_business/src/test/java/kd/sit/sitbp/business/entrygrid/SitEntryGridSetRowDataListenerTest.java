/*
 * Checks a listener that trims the row values an entry grid is about to show. Each column's (row
 * index, value) list loses entries at or beyond a limit, columns left empty are removed from the
 * map, and surplus model rows are deleted. The limit is read from the page cache under the grid
 * key followed by "preRowSize", or is the model's row count when nothing is cached. Each test
 * calls openWithRows to wire a bill, its "entryentity" rows, the view and the grid together, fires
 * one event, then inspects the column map and the live row collection.
 */
package kd.sit.sitbp.business.entrygrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;

/**
 * 分录表格设置行数据时，丢弃超出上次行数的行值并从模型中删除这些行
 */
class SitEntryGridSetRowDataListenerTest {

    /**
     * The empty braces make an anonymous subclass, so the listener's own code runs with nothing
     * overridden.
     */
    private final SitEntryGridSetRowDataListener listener = new SitEntryGridSetRowDataListener() {
    };
    private final FormView view = new FormView("page1");
    private final EntryGrid grid = new EntryGrid();
    private DynamicObjectCollection rows;

    /**
     * The grid key must equal the entry name, because the model rows and the cache key are both
     * found through it; rows keeps the live collection so deletions show in its size.
     */
    private void openWithRows(int count) {
        MainEntityType type = new MainEntityType("sit_rowdata");
        EntryType entry = type.addEntry("entryentity");
        DynamicObject bill = new DynamicObject(type);
        rows = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < count; i++) {
            rows.add(new DynamicObject(entry));
        }
        view.setModel(new FormDataModel(bill));
        grid.setKey("entryentity");
        grid.setView(view);
    }

    /**
     * Only the row indexes matter to the assertions; the "v" + index values just fill the tuples.
     */
    private static List<Tuple<Integer, Object>> values(int... rowIndexes) {
        List<Tuple<Integer, Object>> list = new ArrayList<>();
        for (int row : rowIndexes) {
            list.add(new Tuple<>(row, "v" + row));
        }
        return list;
    }

    private static List<Integer> rowsOf(List<Tuple<Integer, Object>> list) {
        List<Integer> result = new ArrayList<>();
        list.forEach(t -> result.add(t.item1));
        return result;
    }

    @Test
    void rowsBeyondThePreviousCountAreDroppedAndDeleted() {
        openWithRows(4);
        // A cached count of 2 keeps indexes 0 and 1: "amt" drops 2 and 3, and "name" holds only 2
        // and 3, so it empties and its key goes away.
        view.getPageCache().put("entryentitypreRowSize", "2");
        Map<String, List<Tuple<Integer, Object>>> columns = new HashMap<>();
        columns.put("amt", values(0, 1, 2, 3));
        columns.put("name", values(2, 3));

        listener.entryGridSetRowData(new EntryGridSetRowDataEvent(grid, columns));

        assertEquals(Arrays.asList(0, 1), rowsOf(columns.get("amt")));
        assertFalse(columns.containsKey("name"));
        // The model shrinks from the four rows opened to the cached two.
        assertEquals(2, rows.size());
    }

    @Test
    void withoutACachedCountTheModelRowCountIsTheLimit() {
        openWithRows(3);
        Map<String, List<Tuple<Integer, Object>>> columns = new HashMap<>();
        // With no cache entry the limit is the three model rows, so only index 3 is dropped and no
        // model row is deleted.
        columns.put("amt", values(0, 2, 3));

        listener.entryGridSetRowData(new EntryGridSetRowDataEvent(grid, columns));

        assertEquals(Arrays.asList(0, 2), rowsOf(columns.get("amt")));
        assertEquals(3, rows.size());
    }

    @Test
    void otherSourcesAndEmptyValuesAreLeftAlone() {
        openWithRows(1);
        view.getPageCache().put("entryentitypreRowSize", "1");
        Map<String, List<Tuple<Integer, Object>>> columns = new HashMap<>();
        columns.put("amt", values(0, 5));

        // A source that is not an EntryGrid is ignored, even though the cached count of 1 would
        // drop row 5.
        listener.entryGridSetRowData(new EntryGridSetRowDataEvent("not a grid", columns));
        // An empty column map leaves the model's single row in place.
        listener.entryGridSetRowData(new EntryGridSetRowDataEvent(grid, new HashMap<>()));

        assertEquals(Arrays.asList(0, 5), rowsOf(columns.get("amt")));
        assertEquals(1, rows.size());
    }
}
