/*
 * Tests PageFrameLoadMetaHelper, which builds FlexPanelAp control trees for a combined page from
 * JSON stored on sitbp_combinepagecfg and sets the styles of side entries on a view. The BeforeAll
 * step registers the registration basedata and the config entity once, and saveCfg stores a new
 * registration and config for each test. child walks the tree by a path of item indexes and keys
 * lists a container's child keys, which is how every layout is checked. createDynamicPanelAp reads
 * a config by id and keeps it cached, so a later call with the same id does not read the store
 * again.
 */
package kd.sit.sitbp.business.multiview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PageFrameLoadMetaHelperTest {

    /**
     * The two side entries are listed out of seq order, which shows which methods sort by seq (the
     * side list in a tab) and which keep the listed order (the related page panel and
     * setSelectStyle).
     */
    private static final String SIDERS = "[{seq:2,number:'s2',name:{zh_CN:'社保'}},{seq:1,number:'s1',name:{zh_CN:'个税'}}]";

    private static MainEntityType cfgType;
    private static BasedataEntityType regType;

    /**
     * One instance serves all tests and its cache outlives each test, so every test saves a config
     * with a new id.
     */
    private final PageFrameLoadMetaHelper helper = PageFrameLoadMetaHelper.getInstance();

    @BeforeAll
    static void declareEntities() {
        regType = new BasedataEntityType("pflm_pageframereg");
        regType.addProp("number", new TextProp());
        EntityMetadataCache.register(regType);
        cfgType = new MainEntityType("sitbp_combinepagecfg");
        cfgType.addProp("pageframereg", new BasedataProp()).setBaseEntityId(regType.getName());
        cfgType.addProp("pagejson", new LargeTextProp());
        EntityMetadataCache.register(cfgType);
    }

    // 存一条组合页面配置，返回其 id
    private static DynamicObject saveCfg(String regNumber, String pageJson) {
        // The registration is saved first, so the config points to a stored row that has an id.
        DynamicObject reg = new DynamicObject(regType);
        reg.set("number", regNumber);
        SaveServiceHelper.save(new DynamicObject[] {reg});
        DynamicObject cfg = new DynamicObject(cfgType);
        cfg.set("pageframereg", reg);
        cfg.set("pagejson", pageJson);
        SaveServiceHelper.save(new DynamicObject[] {cfg});
        return cfg;
    }

    private static ControlAp<?> child(ControlAp<?> ap, int... path) {
        for (int index : path) {
            // Every index in the path must land on a container; otherwise the cast fails.
            ap = ((ContainerAp<?>) ap).getItems().get(index);
        }
        return ap;
    }

    private static List<String> keys(ControlAp<?> ap) {
        return ((ContainerAp<?>) ap).getItems().stream().map(ControlAp::getKey).collect(Collectors.toList());
    }

    @Test
    void buildsTheCombinedPageWithEntriesAndTabsInSeqOrderAndTheSideListInTheFirstTab() {
        // This config has two toppage entries, and both mainentry and tabentry are listed out of
        // seq order.
        DynamicObject cfg = saveCfg("x", "{toppage:[{number:'top'},{number:'top2'}],"
                + "mainentry:[{seq:2,number:'m2',pagetype:'1',name:{zh_CN:'M2'}},{seq:1,number:'m1',pagetype:'2',name:{zh_CN:'M1'}}],"
                + "tabentry:[{seq:2,number:'t2',name:{zh_CN:'T2'}},{seq:1,number:'t1',name:{zh_CN:'T'}}],siderentry:" + SIDERS + "}");

        FlexPanelAp global = helper.createDynamicPanelAp(cfg.getLong("id"));

        assertEquals("dynglobalpanel", global.getKey());
        assertEquals(Arrays.asList("leftpanelap", "rightpanelap"), keys(global));
        // 只取第一条toppage，mainentry按seq挂在其容器中：pagetype 2 为纵向高级容器，1 为简化面板
        ControlAp<?> body = child(global, 0, 0, 0);
        // Only the first toppage is used, with top2 left out, and the entries follow seq: m1 (seq
        // 1, pagetype 2) is wrapped as entityadvconap1, and m2 (pagetype 1) keeps its own key.
        assertEquals(Arrays.asList("top", "entityadvconap1", "m2"), keys(body));
        assertEquals("M1", child(body, 1).createControl().get("name"));
        ControlAp<?> advChild = child(body, 1, 0);
        assertEquals("m1child", advChild.getKey());
        // The advanced container holds a column-direction m1child panel that holds m1.
        assertEquals("column", advChild.createControl().get("direction"));
        assertEquals(Arrays.asList("m1"), keys(advChild));
        assertEquals("M2", child(body, 2).createControl().get("name"));

        // 右侧tab按seq排列，seq为1的tab页放置侧边列表
        ControlAp<?> tab = child(global, 1, 0);
        // Tabs are sorted by seq, and the seq 1 tab t1 comes first with its caption T.
        assertEquals(Arrays.asList("t1", "t2"), keys(tab));
        assertEquals("T", child(tab, 0).createControl().get("name"));
        ControlAp<?> siderList = child(tab, 0, 0, 0);
        assertEquals("siderpageflexpanellistap", siderList.getKey());
        // The side entries are renamed itempanelap1 and itempanelap2 in seq order, so s1 (个税, seq
        // 1) comes first.
        assertEquals(Arrays.asList("itempanelap1", "itempanelap2"), keys(siderList));
        assertEquals("个税", child(siderList, 0, 0).createControl().get("name"));
        // The second tab gets no side list.
        assertTrue(keys(child(tab, 1)).isEmpty());
    }

    @Test
    void leavesOutTheRightPanelForTheFileBaseFrameOrWithoutTabs() {
        // This config has no toppage, and pagetype 3 is neither of the two types used above.
        String mainOnly = "{mainentry:[{seq:1,number:'m1',pagetype:'3',name:{zh_CN:'M1'}}],";
        DynamicObject fileBase = saveCfg("hcsi_filebase", mainOnly + "tabentry:[{seq:1,number:'t1',name:{zh_CN:'T'}}]}");
        FlexPanelAp global = helper.createDynamicPanelAp(fileBase.getLong("id"));
        // The registration number hcsi_filebase drops the right panel even though a tab is
        // configured.
        assertEquals(Arrays.asList("leftpanelap"), keys(global));
        // 无toppage时mainentry单独建容器；其他页面类型为横向布局
        ControlAp<?> body = child(global, 0, 0, 0);
        assertEquals("mulentitypanelap", body.getKey());
        // Without a toppage, the entries sit in a mulentitypanelap container, and pagetype 3 gives
        // a row-direction panel.
        assertEquals("row", child(body, 0, 0).createControl().get("direction"));

        DynamicObject noTabs = saveCfg("x", mainOnly + "tabentry:[]}");
        // An empty tabentry also leaves out the right panel for an ordinary registration.
        assertEquals(Arrays.asList("leftpanelap"), keys(helper.createDynamicPanelAp(noTabs.getLong("id"))));
    }

    @Test
    void readsTheConfigurationOnceAndRefusesAnUnknownOne() {
        DynamicObject cfg = saveCfg("x", "{mainentry:[{seq:1,number:'m1',pagetype:'1',name:{zh_CN:'M1'}}]}");
        long cfgId = cfg.getLong("id");
        helper.createDynamicPanelAp(cfgId);
        // 配置已缓存：记录删除后仍按缓存构建
        DeleteServiceHelper.delete(cfgType, new Object[] {cfgId});
        assertEquals(Arrays.asList("leftpanelap"), keys(helper.createDynamicPanelAp(cfgId)));

        KDBizException e = assertThrows(KDBizException.class, () -> helper.createDynamicPanelAp(-7L));
        // The error text ends with the requested id, here -7.
        assertEquals("组合页面配置不存在：-7", e.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    void buildsTheSideAndRelatedPageLists() {
        Map<String, List<Map<String, Object>>> pageConfig = SerializationUtils.fromJsonString("{siderentry:[]}", Map.class);
        FlexPanelAp empty = helper.createSiderPageInfoPanelAp(pageConfig);
        // An empty side list still gives a panel with customeStyles set, just with no children.
        assertTrue(keys(empty).isEmpty());
        assertNotNull(empty.createControl().get("customeStyles"));

        FormView view = new FormView("p1");
        view.getFormShowParameter().setCustomParam("siderentry", SIDERS);
        FlexPanelAp related = helper.createRelatePagePanelAp(view.getFormShowParameter());
        assertEquals("relatepageflexpanellistap", related.getKey());
        // The related panel keeps the listed order, s2 before s1, and keys each entry by its
        // number plus "panel".
        assertEquals(Arrays.asList("s2panel", "s1panel"), keys(related));
        assertEquals("社保", child(related, 0, 0).createControl().get("name"));

        view.getFormShowParameter().setCustomParam("siderentry", "[]");
        // An empty siderentry gives an empty panel.
        assertTrue(keys(helper.createRelatePagePanelAp(view.getFormShowParameter())).isEmpty());
    }

    @Test
    void highlightsTheSelectedSideEntryAndResetsTheOthers() {
        FormView view = new FormView("p2");
        view.getFormShowParameter().setCustomParam("siderentry", SIDERS);

        helper.setSelectStyle("s1", view);
        Map<String, Map<String, Object>> shown = view.getControlMetadata();
        // Metadata is written for every side entry, both its label and its panel, in the listed
        // order.
        assertEquals(Arrays.asList("s2", "s2panel", "s1", "s1panel"), Arrays.asList(shown.keySet().toArray()));
        // The selected label gets the theme fore color and 16px left padding, and its panel gets a
        // 4px left border.
        assertEquals("themeColor", shown.get("s1").get("foreColor"));
        assertEquals("16px", shown.get("s1").get("paddingLeft"));
        assertEquals("4px_solid_themeColor", shown.get("s1panel").get("borderLeft"));
        // Entries that are not selected carry neither the fore color nor the border.
        assertFalse(shown.get("s2").containsKey("foreColor"));
        assertFalse(shown.get("s2panel").containsKey("borderLeft"));

        // 未知的选中项：只重绘其余标签
        FormView other = new FormView("p3");
        other.getFormShowParameter().setCustomParam("siderentry", SIDERS);
        helper.setSelectStyle("zz", other);
        assertEquals(Arrays.asList("s2", "s2panel", "s1", "s1panel"), Arrays.asList(other.getControlMetadata().keySet().toArray()));
        // An unknown selection resets every entry, whose label then gets the 20px padding.
        assertEquals("20px", other.getControlMetadata().get("s1").get("paddingLeft"));
    }
}
