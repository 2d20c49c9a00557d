/*
 * Works on an opened FormView whose model wraps a sit_livegrid object. updateEntryGrid swaps an
 * EntryGrid in the control tree by key and makes its columns findable through the view.
 * initFieldEdit binds a field edit to the view, the model and an entry. SITDecimalEdit.updateScale
 * sends a new scale to the client: as a grid call for a column in an entry, or as control metadata
 * for a header field.
 */
package kd.sit.sitbp.business.dynamic.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainerBaseHelper;

/**
 * 打开的页面上替换分录表格、初始化字段控件、调整小数位数
 */
class LiveGridControlTest {

    private final FormView view = new FormView("page1");

    LiveGridControlTest() {
        // The view needs a model so that field edits bound to it can return that model.
        view.setModel(new FormDataModel(new DynamicObject(new MainEntityType("sit_livegrid"))));
    }

    private static EntryGrid grid(String key) {
        EntryGrid grid = new EntryGrid();
        grid.setKey(key);
        return grid;
    }

    @Test
    void aNewGridReplacesTheOldOneAndItsColumnsAreIndexed() {
        Container panel = new Container();
        panel.setKey("panel");
        EntryGrid old = grid("entryentity");
        // A grid with another key sits first, which shows the swap matches by key and keeps the
        // old grid's position.
        panel.getItems().add(grid("other"));
        panel.getItems().add(old);
        ((Container) view.getRootControl()).getItems().add(panel);

        EntryGrid fresh = grid("entryentity");
        // With null passed as the edit, the helper creates a new FieldEdit.
        FieldEdit column = EntryParamContainerBaseHelper.initFieldEdit(null, view, "amt", "entryentity");
        fresh.getItems().add(column);
        EntryParamContainerBaseHelper.updateEntryGrid(view, fresh, "entryentity");

        assertSame(fresh, panel.getItems().get(1));
        // After the swap, the new grid's column can be found by its key on the view.
        assertSame(column, view.getControl("amt"));

        // 视图为空或找不到该标识时不做任何事
        EntryParamContainerBaseHelper.updateEntryGrid(null, grid("entryentity"), "entryentity");
        EntryParamContainerBaseHelper.updateEntryGrid(view, grid("nosuch"), "nosuch");
        assertSame(fresh, panel.getItems().get(1));
    }

    @Test
    void aFieldEditIsBoundToTheViewAndEntry() {
        FieldEdit edit = EntryParamContainerBaseHelper.initFieldEdit(null, view, "amt", "entryentity");
        assertEquals("amt", edit.getKey());
        assertEquals("amt", edit.getFieldKey());
        assertEquals("entryentity", edit.getEntryKey());
        assertEquals("entryentity", edit.getEntryControlKey());
        assertSame(view, edit.getView());
        assertSame(view.getModel(), edit.getModel());

        BasedataEdit f7 = new BasedataEdit();
        // A given edit is returned as the same instance. For BasedataEdit, batch fill and multiple
        // select are both turned off.
        assertSame(f7, EntryParamContainerBaseHelper.initFieldEdit(f7, view, "org", "entryentity"));
        assertFalse(f7.isF7BatchFill());
        assertFalse(f7.isF7MultipleSelect());
    }

    @Test
    void updateScaleReachesTheClient() {
        SITDecimalEdit column = (SITDecimalEdit) EntryParamContainerBaseHelper.initFieldEdit(new SITDecimalEdit(), view, "amt",
                "entryentity");
        // An entry column sends setColEditorProp to its grid control, with the field key, "sc" and
        // the new scale.
        column.updateScale(4);
        Object[] call = view.getClientViewProxy().getControlMethodCalls().get(0);
        assertEquals("entryentity", call[0]);
        assertEquals("setColEditorProp", call[1]);
        assertArrayEquals(new Object[]{"amt", "sc", 4}, (Object[]) call[2]);

        // 表头字段：改控件元数据
        SITDecimalEdit head = (SITDecimalEdit) EntryParamContainerBaseHelper.initFieldEdit(new SITDecimalEdit(), view, "rate", null);
        head.updateScale(6);
        // A null entry key puts the scale into the control's metadata under "item". No client call
        // is made, so the call count stays at 1.
        assertEquals(Collections.singletonMap("item", Collections.singletonMap("sc", 6)), view.getControlMetadata().get("rate"));
        assertEquals(1, view.getClientViewProxy().getControlMethodCalls().size());
    }
}
