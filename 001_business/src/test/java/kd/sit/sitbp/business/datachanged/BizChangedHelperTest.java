/*
 * Checks how BizChangedHelper edits the biz-changed flags in a data object's state, and the
 * confirm box it opens before leaving a page. ADD sets flags on the listed fields, RETAIN clears
 * every flag except the listed ones, and DELETE clears the listed ones. A basedata field is
 * flagged through its "_id" companion property, not through itself. changed() reads the flagged
 * field keys back from the ordinal map that getChangedFieldAndOrdinalMap builds from the object's
 * state.
 */
package kd.sit.sitbp.business.datachanged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sit.sitbp.business.datachanged.BizChangedHelper.OperateEnum;

/**
 * 业务变更标记的增删保留，及离开前的确认框
 */
class BizChangedHelperTest {

    private DynamicObject dy;

    @BeforeEach
    void setUp() {
        MainEntityType type = new MainEntityType("t7_changed");
        type.addProp("a", new TextProp());
        type.addProp("b", new TextProp());
        type.addProp("c", new TextProp());
        // Adding a basedata prop also gives the type an "org_id" property. Setting org flags that
        // companion, not org itself.
        type.addProp("org", new BasedataProp()).setBaseEntityId("t7_org");
        dy = new DynamicObject(type);
    }

    private Set<String> changed() {
        return BizChangedHelper.getChangedFieldAndOrdinalMap(dy.getDataEntityState()).keySet();
    }

    @Test
    void addRetainAndDeleteChangedFlags() {
        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("a"), OperateEnum.ADD);
        assertEquals(Collections.singleton("a"), changed());

        // Setting b flags it. RETAIN with only a listed then clears b and keeps a.
        dy.set("b", "x");
        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("a"), OperateEnum.RETAIN);
        assertEquals(Collections.singleton("a"), changed());

        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("a"), OperateEnum.DELETE);
        assertTrue(changed().isEmpty());
    }

    @Test
    void changedMapGivesOrdinals() {
        dy.set("c", "x");
        Map<String, Integer> map = BizChangedHelper.getChangedFieldAndOrdinalMap(dy.getDataEntityState());
        // Each changed key maps to that property's ordinal in the entity type.
        assertEquals(Collections.singletonMap("c", dy.getDataEntityType().getProperties().get("c").getOrdinal()), map);
    }

    @Test
    void emptyOrUnknownFieldsChangeNothing() {
        dy.set("b", "x");
        // An empty list, unknown keys, or a mix of unknown and known keys neither throws nor
        // changes anything here. b stays the only flag because it was already set.
        BizChangedHelper.operateBizChangedSet(dy, Collections.emptyList(), OperateEnum.DELETE);
        BizChangedHelper.operateBizChangedSet(dy, Arrays.asList("nosuch", "b"), OperateEnum.ADD);
        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("nosuch"), OperateEnum.DELETE);
        assertEquals(Collections.singleton("b"), changed());
    }

    @Test
    void aBasedataFieldIsFlaggedByItsIdCompanion() {
        dy.set("org", 5L);
        dy.set("a", "x");
        assertEquals(new HashSet<>(Arrays.asList("org_id", "a")), changed());

        // DELETE with the basedata key "org" clears the flag on its org_id companion.
        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("org"), OperateEnum.DELETE);
        assertEquals(Collections.singleton("a"), changed());

        dy.set("org", 6L);
        // At this point a and org_id are both flagged. RETAIN "org" keeps org_id and drops a.
        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("org"), OperateEnum.RETAIN);
        assertEquals(Collections.singleton("org_id"), changed());

        // 属性本身与 _id 属性都带标记时，删除两者
        dy.getDataEntityState().setBizChanged(dy.getDataEntityType().getProperties().get("org").getOrdinal(), true);
        BizChangedHelper.operateBizChangedSet(dy, Collections.singletonList("org"), OperateEnum.DELETE);
        assertTrue(changed().isEmpty());
    }

    @Test
    void confirmAsksToReturnToEditOrLeave() {
        FormView view = new FormView("page1");
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(view);
        plugin.setPluginName("t7.EditPlugin");

        // The recorded call holds, in order: the message, the detail text, the button options, the
        // confirm type, the callback listener, the button captions keyed by MessageBoxResult
        // value, and an empty string.
        BizChangedHelper.showConfirm(plugin, "name: A -> B", "leave", null);

        List<Object[]> calls = view.getConfirmCalls();
        assertEquals(1, calls.size());
        Object[] call = calls.get(0);
        assertEquals("当前页面有未保存的修改，直接返回将丢失这些修改。\r\n是否返回编辑？", call[0]);
        assertEquals("name: A -> B", call[1]);
        assertEquals(MessageBoxOptions.OKCancel, call[2]);
        assertEquals(ConfirmTypes.Save, call[3]);
        ConfirmCallBackListener listener = (ConfirmCallBackListener) call[4];
        assertEquals("leave", listener.getCallBackId());
        // The callback id comes from the argument, and the plugin name comes from the plugin. This
        // lets the confirm result be sent back to the right callback.
        assertEquals("t7.EditPlugin", listener.getPluginName());
        Map<Integer, String> buttons = new HashMap<>();
        buttons.put(MessageBoxResult.Cancel.getValue(), "返回编辑");
        buttons.put(MessageBoxResult.Yes.getValue(), "直接返回");
        assertEquals(buttons, call[5]);
        assertEquals("", call[6]);
    }
}
