/*
 * Tests that ListPageHelper turns a registered list layout into ColumnEntity descriptions of the
 * grid's columns, filtered by the current user's saved column settings. The BeforeAll step
 * registers the list metadata once for the whole class. The BeforeEach step sets the current user
 * and rewrites that user's settings before every test, so a test that clears them cannot affect
 * the others. Most checks compare the listFieldKey order that keys returns, which tests both which
 * columns survive and their seq order.
 */
package kd.sit.sitbp.business.helper.listpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

/**
 * 列表页可见列的描述
 */
class ListPageHelperTest {

    /**
     * The list metadata and the user's column settings are stored under this same form key, and
     * the helper has to find both by it.
     */
    private static final String ENTITY = "t7_list";
    private static final long USER = 7001L;

    @BeforeAll
    static void listMeta() {
        // The toolbar's tb column never appears in any result, so only the gridview container
        // counts, including its nested group whose worktime column comes last at seq 7. The
        // operation column and the column with an empty listFieldKey are dropped in every test.
        FormMetadataCache.putListMeta(ENTITY, "{type:'BillList',key:'billlistap',items:["
                + "{type:'Container',key:'toolbar',items:[{type:'ListColumn',key:'tb',listFieldKey:'tb',caption:'TB'}]},"
                + "{type:'Container',key:'gridview',items:["
                + "{type:'ListColumn',key:'name',listFieldKey:'name',caption:{zh_CN:'名称'},seq:1},"
                + "{type:'DateListColumn',key:'bizdate',listFieldKey:'bizdate',caption:'业务日期',seq:2,displayFormatString:'yyyy-MM'},"
                + "{type:'DecimalListColumn',key:'amt',listFieldKey:'amt',caption:'金额',seq:3},"
                + "{type:'ComboListColumn',key:'status',listFieldKey:'status',caption:'状态',seq:4},"
                + "{type:'ListOperationColumn',key:'op',listFieldKey:'op',caption:'操作',seq:5},"
                + "{type:'ListColumn',key:'blank',listFieldKey:'',caption:'无字段',seq:6},"
                + "{type:'Container',key:'group',items:["
                + "{type:'TimeListColumn',key:'worktime',listFieldKey:'worktime',caption:'时间',seq:7}]}]}]}");
    }

    @BeforeEach
    void user() {
        RequestContext.get().setCurrUserId(USER);
        // The asserts show how these values act per mode: 0 hides amt in both the list and the
        // look-up, 1 shows name in the list only, and 3 shows status in both.
        UserConfigServiceHelper.setSetting(USER, ENTITY,
                "[{listFieldKey:'amt',visible:0},{listFieldKey:'name',visible:1},{listFieldKey:'status',visible:3}]");
    }

    private static List<String> keys(List<ColumnEntity> columns) {
        // Mapping to listFieldKey makes a single equality check cover both membership and order.
        return columns.stream().map(ColumnEntity::getListFieldKey).collect(Collectors.toList());
    }

    @Test
    void visibleColumnsOfTheGridAreDescribed() {
        List<ColumnEntity> columns = ListPageHelper.getColumnEntitiesOf(ENTITY);

        // amt is missing because the user set it to 0; op, blank and the toolbar's tb are absent
        // for every user.
        assertEquals(Arrays.asList("name", "bizdate", "status", "worktime"), keys(columns));
        ColumnEntity name = columns.get(0);
        // The caption is stored as a locale map and is read back as the plain text 名称.
        assertEquals("名称", name.getListFieldName());
        assertEquals(1, name.getSeq());
        assertEquals(DataTypeEnum.STRING, name.getDataType());
        assertFalse(name.getComboListColumn());
        ColumnEntity bizdate = columns.get(1);
        assertEquals(DataTypeEnum.DATE, bizdate.getDataType());
        assertEquals("yyyy-MM", bizdate.getDisplayFormatString());
        assertTrue(columns.get(2).getComboListColumn());
        // worktime comes from a time column with no displayFormatString, yet it is reported as
        // DATE with the default format HH:mm:ss.
        assertEquals(DataTypeEnum.DATE, columns.get(3).getDataType());
        assertEquals("HH:mm:ss", columns.get(3).getDisplayFormatString());
    }

    @Test
    void columnTheUserHidIsKeptWhenVisibilityIsIgnored() {
        // With both flags false, the column the user hid comes back in its seq place, typed
        // BIG_DECIMAL from its decimal column.
        List<ColumnEntity> columns = ListPageHelper.getColumnEntitiesOf(ENTITY, false, false);

        assertEquals(Arrays.asList("name", "bizdate", "amt", "status", "worktime"), keys(columns));
        assertEquals(DataTypeEnum.BIG_DECIMAL, columns.get(2).getDataType());
    }

    @Test
    void userVisibilityForListAndLookUp() {
        // fseq is in the set besides the keys the user made visible, although no column has that
        // key; with no settings it is the only entry.
        assertEquals(new HashSet<>(Arrays.asList("name", "status", "fseq")),
                ListPageHelper.getUserListColumnsVisible(ENTITY, false));
        Map<String, Boolean> lookUp = ListPageHelper.getUserListColumnsVisibleMap(ENTITY, true);
        // The look-up map keeps the stored settings order (amt before name although amt has seq 3)
        // and holds a Boolean for every setting, hidden ones included.
        assertEquals(Arrays.asList("amt", "name", "status"), Arrays.asList(lookUp.keySet().toArray()));
        assertFalse(lookUp.get("name"));
        assertTrue(lookUp.get("status"));
    }

    @Test
    void withoutUserSettingsAllColumnsShow() {
        // With no settings, no column is hidden, so amt returns to its seq position.
        UserConfigServiceHelper.setSetting(USER, ENTITY, null);

        assertEquals(Arrays.asList("name", "bizdate", "amt", "status", "worktime"),
                keys(ListPageHelper.getColumnEntitiesOf(ENTITY)));
        assertEquals(new HashSet<>(Arrays.asList("fseq")), ListPageHelper.getUserListColumnsVisible(ENTITY, false));
    }

    @Test
    void noEntityOrNoListMetaGivesNoColumns() {
        // Both an empty key and a key with no registered list give an empty list rather than an
        // exception.
        assertTrue(ListPageHelper.getColumnEntitiesOf("").isEmpty());
        assertTrue(ListPageHelper.getColumnEntitiesOf("t7_nolist").isEmpty());
    }
}
