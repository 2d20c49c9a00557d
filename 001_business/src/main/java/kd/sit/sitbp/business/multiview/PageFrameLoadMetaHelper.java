/*
 * Builds page-layout metadata for a combined page from a cached configuration.
 * createDynamicPanelAp parses the configuration's PageJson into toppage, mainentry, tabentry and
 * siderentry lists. It assembles a row panel with a left main column and, when tab pages exist, a
 * fixed-width right tab panel. Main entries, tab pages and sider items are placed in ascending
 * order of their seq values. A second path builds a row of clickable related-page labels from the
 * siderentry custom parameter, and setSelectStyle later rewrites those same label and panel keys
 * on a live view to highlight one item.
 */
package kd.sit.sitbp.business.multiview;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRAdvConAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;

public class PageFrameLoadMetaHelper {

	/**
	 * The constant logger.
	 */
	private static final Log logger = LogFactory.getLog(PageFrameLoadMetaHelper.class);

	/**
	 * Eagerly created shared instance; the class has no fields besides this and the logger, so
	 * calls share no mutable state.
	 */
	private static final PageFrameLoadMetaHelper PAGE_FRAME_LOAD_META_HELPER = new PageFrameLoadMetaHelper();

	public static PageFrameLoadMetaHelper getInstance() {
		return PAGE_FRAME_LOAD_META_HELPER;
	}

	private PageFrameLoadMetaHelper() {

	}

	/**
	 * The left panel is added first so it sits at the start of the row, and the right panel is
	 * appended only when allowed. PageJson is parsed separately by buildLeftPanel, hasTabPage and
	 * buildRightPanel, so one call parses it up to three times.
	 */
	public FlexPanelAp createDynamicPanelAp(Long cfgId) {
		// 获取组合实体配置
		Map<String, Object> dyFileAllCfg = CombinePageCfgCacheService.getInstance().getCfg(cfgId);

		//左右分布的flex容器作为容器的最顶层，水平排布
		final FlexPanelAp dynGlobalPanel = new HRFlexPanelAp.Builder("dynglobalpanel").setWrap(false)
				.setDirection("row").setGrow(1).setShrink(1)
				.setAlignItems("stretch")
				.setMarginBottom("10px").build();

		//获取左侧mainpage，添加到左右分布容器最顶部容器的左侧
		dynGlobalPanel.getItems().add(buildLeftPanel(dyFileAllCfg));

		//hcsi_filebase或无tab页配置时不构建右侧面板
		String cfgNumber = String.valueOf(dyFileAllCfg.get("pageframereg"));
		// A missing pageframereg becomes the string "null" through String.valueOf, which is not
		// hcsi_filebase, so that case falls through to the tab check.
		if (!"hcsi_filebase".equals(cfgNumber) && hasTabPage(dyFileAllCfg)) {
			//获取右侧数据,添加右侧tab到到左右分布容器最顶部的右侧
			dynGlobalPanel.getItems().add(buildRightPanel(dyFileAllCfg));
		}
		return dynGlobalPanel;
	}

	/**
	 * 右侧面板构建
	 *
	 * @param dyFileAllCfg
	 * @return
	 */
	private FlexPanelAp buildRightPanel(Map<String, Object> dyFileAllCfg) {
		String pageConfigJson = (String) dyFileAllCfg.get("PageJson");
		// entry结构配置信息
		Map<String, List<Map<String, Object>>> pageConfig = SerializationUtils.fromJsonString(pageConfigJson,
				Map.class);
		// 获取tabentry->配置tabpage数据
		List<Map<String, Object>> tabEntryList = pageConfig.get("tabentry");
		// 获取siderentry->配置sider数据
		List<Map<String, Object>> siderEntryList = pageConfig.get("siderentry");
		TabAp tabAp = new TabAp();
		tabAp.setKey("tabap");
		tabAp.setTabStyle(2);
		// Sorting parses the string form of seq, so numeric and string seqs both sort. Seqs 3, 1,
		// 2 give tabs in the order 1, 2, 3, while a missing seq becomes "null" and
		// Integer.parseInt throws NumberFormatException.
		List<Map<String, Object>> sortRowList = tabEntryList.stream()
				.sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq"))))).collect(Collectors.toList());
		for (Map<String, Object> tabPageInfo : sortRowList) {
			TabPageAp tabPageAp = new TabPageAp();
			// The tab page key is the entry's number and its caption is built from the entry's
			// localized name map.
			tabPageAp.setKey(String.valueOf(tabPageInfo.get("number")));
			tabPageAp.setName(LocaleString.fromMap((Map<String, Object>) tabPageInfo.get("name")));
			tabPageAp.setBackColor("#ffffff");
			tabPageAp.setFontSize(14);

			// seq为1的tab页中放置sider容器
			if (siderEntryList != null && 1 == ((int) tabPageInfo.get("seq")) && siderEntryList.size() > 0) {
				tabPageAp.getItems().add(buildSiderPanel(pageConfig));
			}
			tabAp.getItems().add(tabPageAp);
		}

		// Grow and shrink of 0 keep this panel at 318px, while the left panel (grow 1, shrink 1)
		// takes the remaining width of the row.
		FlexPanelAp rightPanelAp = new HRFlexPanelAp.Builder("rightpanelap")
				.setWidth("318px")
				.setBackColor("#ffffff")
				.setGrow(0)
				.setShrink(0)
				.setOverflow("hidden")
				.setMarginRight("10px")
				.setMarginTop("8px")
				.setWrap(true)
				.setDirection("column")
				.setAlignItems("center")
				.setJustifyContent("center")
				.build();
		rightPanelAp.getItems().add(tabAp);
		return rightPanelAp;
	}

	/**
	 * 构建传阅容器
	 *
	 * @param pageConfig
	 * @return
	 */
	private FlexPanelAp buildSiderPanel(Map<String, List<Map<String, Object>>> pageConfig) {
		// Wrapper that places the sider label list at 80% of the tab page width with a left indent
		// and top padding.
		FlexPanelAp siderPanel = new HRFlexPanelAp.Builder("flexpanelsiderinfo")
				.setWidth("80%")
				.setFontSize(14)
				.setForeColor("#333333")
				.setMarginLeft("20px")
				.setPaddingTop("12px")
				.setGrow(0)
				.setShrink(0)
				.setWrap(true)
				.setDirection("column")
				.build();
		siderPanel.getItems().add(createSiderPageInfoPanelAp(pageConfig));
		return siderPanel;
	}

	/**
	 * 创建侧边标签容器
	 *
	 * @param pageConfig
	 * @return
	 */
	public FlexPanelAp createSiderPageInfoPanelAp(Map<String, List<Map<String, Object>>> pageConfig) {
		// Encoded style payload passed unchanged to setCustomeStyles. It is applied before the
		// empty check, so even an empty sider list keeps the style.
		String customStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbiQgPiBkaXZ7XG5cdGhlaWdodDo0MXB4O1xufVxuJCA+IGRpdjpob3Zlcntcblx0Y29sb3I6J3RoZW1lQ29sb3InIWltcG9ydGFudDtcbn1cbiQgPiBkaXYgPiBkaXZ7XG5cdG1hcmdpbi1ib3R0b206MHB4IWltcG9ydGFudDtcbn1cbiJ9";
		FlexPanelAp siderPanelAp = new HRFlexPanelAp.Builder("siderpageflexpanellistap")
				.setWrap(true)
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("flex-start").build();
		siderPanelAp.setCustomeStyles(customStyle);

		//获取sider数据
		List<Map<String, Object>> siderEntryList = pageConfig.get("siderentry");
		// With no siderentry, or an empty one, the styled panel is returned with no items.
		if (null == siderEntryList || siderEntryList.size() == 0) {
			return siderPanelAp;
		}

		List<Map<String, Object>> sortRowList = siderEntryList.stream()
				.sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq"))))).collect(Collectors.toList());
		for (Map<String, Object> siderItem : sortRowList) {
			String index = String.valueOf(siderItem.get("seq"));
			// The item panel key includes seq to tell rows apart. For example, seq 2 gives
			// "itempanelap2".
			FlexPanelAp itemPanelAp = new HRFlexPanelAp.Builder("itempanelap" + index)
					.setWrap(true)
					.setDirection("row")
					.setAlignItems("flex-start")
					.setAlignItems("flex-start")
					.setHeight("40px").build();
			// The label's key and id are both the entry's number, and setClickable makes each item
			// a click target.
			String labelKey = String.valueOf(siderItem.get("number"));
			LabelAp itemLabel = new HRLabelAp.Builder(labelKey)
					.setId(labelKey)
					.setName(LocaleString.fromMap((Map<String, Object>) siderItem.get("name")).toString())
					.setFontSize(14).setClickable(true)
					.setPaddingLeft("20px")
					.setMarginTop("10px").build();

			itemPanelAp.getItems().add(itemLabel);
			siderPanelAp.getItems().add(itemPanelAp);
		}
		return siderPanelAp;
	}

	/**
	 * 是否包含右侧面板
	 *
	 * @param dyFileAllCfg
	 * @return
	 */
	private boolean hasTabPage(Map<String, Object> dyFileAllCfg) {
		// Parses PageJson on its own and reports true only when a tabentry list is present and not
		// empty.
		String pageConfigJson = (String) dyFileAllCfg.get("PageJson");
		// entry结构配置信息
		Map<String, List<Map<String, Object>>> pageConfig = SerializationUtils.fromJsonString(pageConfigJson,
				Map.class);
		// 获取tabentry->配置tabpage数据
		List<Map<String, Object>> tabEntryList = pageConfig.get("tabentry");

		return tabEntryList != null && tabEntryList.size() > 0;
	}

	/**
	 * 左侧面板构建
	 *
	 * @param dyFileAllCfg
	 * @return
	 */
	private FlexPanelAp buildLeftPanel(Map<String, Object> dyFileAllCfg) {
		//JSON解析准备数据
		String pageConfigJson = (String) dyFileAllCfg.get("PageJson");
		// entry结构配置信息
		Map<String, List<Map<String, Object>>> pageConfig = SerializationUtils.fromJsonString(pageConfigJson,
				Map.class);

		//左侧最顶层flex容器，水平排布
		FlexPanelAp leftpanelap = new HRFlexPanelAp.Builder("leftpanelap")
				.setMarginTop("10px")
				.setMarginLeft("10px")
				.setMarginRight("10px")
				.setShrink(1)
				.setGrow(1)
				.setOverflow("hidden")
				.setWrap(false)
				.setDirection("row")
				.setAlignItems("stretch")
				.build();

		//构建mainpage
		leftpanelap.getItems().add(buildMainPagePanel(pageConfig));
		// The left panel grows and shrinks with the row and holds only the main page column;
		// hidden overflow keeps wide content inside it.
		return leftpanelap;
	}

	/**
	 * 构建mainpage到主面板
	 *
	 * @param pageConfig
	 * @return
	 */
	private FlexPanelAp buildMainPagePanel(Map<String, List<Map<String, Object>>> pageConfig) {
		// Stays null unless a top panel is built; this decides below whether main entries share
		// the top panel's container or get their own.
		FlexPanelAp bodyPanel = null;

		//获取mainpage结构数据
		List<Map<String, Object>> topPageList = pageConfig.get("toppage");
		List<Map<String, Object>> mainEntryList = pageConfig.get("mainentry");

		//创建mainpage容器，垂直排布
		FlexPanelAp leftMainInfoPanelAp = new HRFlexPanelAp.Builder("leftmaininfopanel")
				.setWidth("100%")
				.setGrow(1)
				.setShrink(1)
				.setWrap(false)
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch").build();

		//构建toppage容器，添加到mainpage容器中
		if (null != topPageList && topPageList.size() > 0) {
			// buildTopPanel uses only the first toppage entry, and any further entries are
			// ignored.
			bodyPanel = buildTopPanel(topPageList);
			leftMainInfoPanelAp.getItems().add(bodyPanel);
		}

		//多个Entry (mainentry需要排序)
		if (null != mainEntryList && mainEntryList.size() > 0) {
			// With a top panel, the entries are appended into that same container after the top
			// content, so the returned value is not needed. Without one, a new container is
			// created and added to the column. Either way there is exactly one container keyed
			// "mulentitypanelap".
			if (bodyPanel == null) {
				//无toppage时，单独创建mainentry的容器
				leftMainInfoPanelAp.getItems().add(buildMulEntityPanel(null, mainEntryList));
			} else {
				//mainentry添加到toppage容器中
				buildMulEntityPanel(bodyPanel, mainEntryList);
			}
		}
		return leftMainInfoPanelAp;
	}

	/**
	 * 构建多个实体排列情况下的Panel
	 *
	 * @param bodyPanel
	 * @param mainEntryList mainentry配置
	 */
	private FlexPanelAp buildMulEntityPanel(FlexPanelAp bodyPanel, List<Map<String, Object>> mainEntryList) {
		//创建多entity分录-实现简化面板FlexPanel, 垂直排布
		if (bodyPanel == null) {
			//创建FlexPanelAp做为mainEntry的容器
			bodyPanel = new HRFlexPanelAp.Builder("mulentitypanelap")
					.setGrow(1)
					.setShrink(1)
					.setWrap(false)
					.setDirection("column")
					.setJustifyContent("flex-start")
					.setAlignItems("stretch").build();
		}
		// Entries are placed in ascending seq order, using the same string-parsing sort as the tab
		// pages.
		List<Map<String, Object>> sortRowList = mainEntryList.stream()
				.sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq"))))).collect(Collectors.toList());
		// 按配置的seq顺序构建各entity面板
		for (Map<String, Object> entityInfo : sortRowList) {
			//ap需要一个索引做区分
			String index = String.valueOf(entityInfo.get("seq"));
			// The name is resolved from the entry's localized name map and used as the panel
			// caption.
			String pageName = LocaleString.fromMap((Map<String, Object>) entityInfo.get("name")).toString();
			String pageType = String.valueOf(entityInfo.get("pagetype"));
			String pageKey = String.valueOf(entityInfo.get("number"));
			// Pagetype "1" gives a collapsible flex panel keyed directly by number. Any other
			// value, including a missing one ("null"), gives an advanced container keyed
			// "entityadvconap" plus seq. For example, entries {seq 2, type 1, number A} and {seq
			// 1, type 2, number B} yield entityadvconap1 holding child panel Bchild with panel B,
			// then flex panel A.
			if ("1".equals(pageType)) {
				//实现简化面板FlexPanel
				FlexPanelAp entityFlexPanel = new HRFlexPanelAp.Builder(pageKey)
						.setName(pageName)
						.setShrink(0)
						.setGrow(0)
						.setWrap(false)
						.setDirection("column")
						.setAlignItems("stretch")
						.setBackColor("#ffffff")
						.setOverflow("visible")
						.setCollapsible(true)
						.setMarginBottom("10px")
						.build();
				logger.info("starting loading entityFlexPanel:Name:" + pageName + ", pageKey:" + pageKey + ", " + "pageType:" + pageType);
				//添加到mainEntryPanel
				bodyPanel.getItems().add(entityFlexPanel);
			} else {
				// 多entry显示-实现高级加载容器
				AdvConAp entityAdvconAp = new HRAdvConAp.Builder("entityadvconap" + index)
						.setName(pageName)
						.setWidth("100%")
						.setShrink(0)
						.setGrow(0)
						.setPaddingBottom("10px")
						.setPaddingTop("10px")
						.setBackColor("#ffffff")
						.setCollapsible(true).build();
				// The inner panel of the child carries the entity number as its key, and the child
				// itself is keyed with the suffix "child".
				AdvConChildPanelAp childPanelAp = buildAdvConChildPanel(pageKey, pageType);
				//添加到entityAdvconAp
				entityAdvconAp.getItems().add(childPanelAp);
				//添加到bodyPanel
				bodyPanel.getItems().add(entityAdvconAp);
			}
		}
		return bodyPanel;
	}

	/**
	 * 构建高级加载容器childPanelAp
	 *
	 * @param pageKey
	 * @param pageType 页面类型，决定布局方式
	 * @return
	 */
	private AdvConChildPanelAp buildAdvConChildPanel(String pageKey, String pageType) {
		//实现高级加载容器childPanelAp
		AdvConChildPanelAp childPanelAp = new AdvConChildPanelAp();
		childPanelAp.setKey(pageKey + "child");
		childPanelAp.setGrow(1);
		childPanelAp.setShrink(1);
		childPanelAp.setWidth(new LocaleString("100%"));
		childPanelAp.setWrap(false);
		// Pagetype "2" gets a column layout with hidden overflow and a full-width white panel
		// shifted 10px left. Every other type gets a row layout with a minimal full-width panel.
		if ("2".equals(pageType)) {
			//纵向布局
			childPanelAp.setDirection("column");
			childPanelAp.setAlignItems("stretch");
			childPanelAp.setOverflow("hidden");
			//实现简化面板FlexPanel
			FlexPanelAp implantPanel = new HRFlexPanelAp.Builder(pageKey)
					.setWidth("100%")
					.setBackColor("#ffffff")
					.setMarginLeft("-10px")
					.setGrow(1)
					.setShrink(0)
					.setOverflow("hidden")
					.build();
			childPanelAp.getItems().add(implantPanel);
		} else {
			//横向布局
			childPanelAp.setDirection("row");
			//实现简化面板FlexPanel
			FlexPanelAp implantPanel = new HRFlexPanelAp.Builder(pageKey)
					.setWidth("100%")
					.setShrink(0).build();
			childPanelAp.getItems().add(implantPanel);
		}
		return childPanelAp;
	}

	/**
	 * 构建头部容器
	 *
	 * @param topPageList
	 * @return
	 */
	private FlexPanelAp buildTopPanel(List<Map<String, Object>> topPageList) {
		//只取第一条toppage配置
		Map<String, Object> topPageInfo = topPageList.get(0);

		//创建FlexPanelAp做为toppage同步的容器，垂直排布
		FlexPanelAp headPanelAp = new HRFlexPanelAp.Builder("mulentitypanelap")
				.setGrow(1)
				.setShrink(1)
				.setWrap(false)
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch").build();

		//填充toppage容器，背景白色
		FlexPanelAp implantPanel = new HRFlexPanelAp.Builder(String.valueOf(topPageInfo.get("number")))
				.setBackColor("#ffffff")
				.setGrow(0)
				.setShrink(0)
				.setZIndex(0)
				.setWrap(true)
				.setDirection("row")
				.setAlignItems("stretch")
				.setMarginBottom("10px").build();
		// The outer key "mulentitypanelap" matches the container buildMulEntityPanel would
		// otherwise create, so main entries land in this panel beneath the top content.
		headPanelAp.getItems().add(implantPanel);
		return headPanelAp;
	}

	/**
	 * 根据siderentry参数构建关联页面标签容器
	 *
	 * @return
	 */
	public FlexPanelAp createRelatePagePanelAp(FormShowParameter showParameter) {
		//获取传入的siderentry参数
		String siderInfo = (String) showParameter.getCustomParam("siderentry");
		//解析成list，开始处理数据
		List<Map<String, Object>> siderPageList = SerializationUtils.fromJsonString(siderInfo, List.class);

		// The related-page row has a fixed height of 34px and is returned empty when the custom
		// parameter yields no items.
		FlexPanelAp relatePanelAp = new HRFlexPanelAp.Builder("relatepageflexpanellistap")
				.setWrap(true)
				.setDirection("row")
				.setAlignItems("flex-start")
				.setJustifyContent("flex-start").setHeight("34px").build();
		// A null or empty parsed list skips label building, and the empty row is still returned.
		if (siderPageList == null || siderPageList.size() <= 0) {
			return relatePanelAp;
		}

		//构建sider布局数据
		buildRelatePageSiderPanel(siderPageList, relatePanelAp);
		return relatePanelAp;
	}

	/**
	 * Items keep their list order here, with no seq sort. The label key is the entry's number and
	 * its wrapper key is number plus "panel". setSelectStyle rewrites exactly these keys.
	 */
	private void buildRelatePageSiderPanel(List<Map<String, Object>> siderPageList, FlexPanelAp relatePanelAp) {
		for (Map<String, Object> siderItem : siderPageList) {
			String number = String.valueOf(siderItem.get("number"));
			String pageName = LocaleString.fromMap((Map<String, Object>) siderItem.get("name")).toString();

			//flexpanel嵌套label
			FlexPanelAp relateLabelPanelAp = new HRFlexPanelAp.Builder(number + "panel")
					.setWrap(true)
					.setDirection("row")
					.setJustifyContent("flex-start")
					.setAlignItems("flex-start")
					.setHeight("40px")
					.build();

			// This is the default unselected style: 20px left padding and no border.
			LabelAp lblRelatePageAp = new HRLabelAp.Builder(number).setId(number).setName(pageName).setFontSize(14).setClickable(true).setPaddingLeft("20px").setMarginTop("10px").build();
			relateLabelPanelAp.getItems().add(lblRelatePageAp);
			//添加到relatePanelAp
			relatePanelAp.getItems().add(relateLabelPanelAp);
		}
	}

	/**
	 * 设置sider标签的选中样式，其余标签恢复默认样式
	 *
	 * @param currRegNumber
	 * @param view
	 */
	public void setSelectStyle(String currRegNumber, IFormView view) {
		// The siderentry list is read again from the view's show parameter, so the keys rebuilt
		// here match those built by createRelatePagePanelAp.
		FormShowParameter formShowParameter = view.getFormShowParameter();
		String siderInfo = (String) formShowParameter.getCustomParam("siderentry");
		List<Map<String, Object>> siderPageList = SerializationUtils.fromJsonString(siderInfo, List.class);

		//将全部sider进行重新渲染，除了选中的
		Map<String, Object> currentSider = null;
		for (Map<String, Object> siderMap : siderPageList) {
			String number = String.valueOf(siderMap.get("number"));
			// currRegNumber must be non-null because equals is called on it. The match is held
			// back so it can be rendered last with the selected style. If numbers repeat, the last
			// match wins.
			if (currRegNumber.equals(number)) {
				currentSider = siderMap;
				//选中项在后面单独渲染
				continue;
			}
			//默认不选中的样式
			LabelAp lblRelatePageAp = new HRLabelAp.Builder(number).setId(number).setName(LocaleString.fromMap((Map<String, Object>) siderMap.get("name")).toString()).setFontSize(14).setClickable(true).setPaddingLeft("20px").setMarginTop("10px").build();
			//设置lable显示
			view.updateControlMetadata(lblRelatePageAp.getKey(), lblRelatePageAp.createControl());

			//flexpanel嵌套label
			FlexPanelAp relateLabelPanelAp = new HRFlexPanelAp.Builder(number + "panel")
					.setWrap(true)
					.setDirection("row")
					.setJustifyContent("flex-start")
					.setAlignItems("flex-start")
					.setHeight("40px")
					.build();
			// The rebuilt wrapper holds the default label so that the unselected item's metadata
			// is fully reset.
			relateLabelPanelAp.getItems().add(lblRelatePageAp);
			//设置panel显示
			view.updateControlMetadata(relateLabelPanelAp.getKey(), relateLabelPanelAp.createControl());
		}

		// If no item matches, every label has only been reset to the default style and nothing is
		// highlighted.
		if (currentSider == null) {
			return;
		}
		/* 把选中的显示出来，样式使用样式数据 */
		LabelAp selectLabelAp = new HRLabelAp.Builder(currRegNumber).setId(currRegNumber).setName(LocaleString.fromMap((Map<String, Object>) currentSider.get("name")).toString()).setFontSize(14).setClickable(true).setForeColor("themeColor").setPaddingLeft("16px").setMarginTop("10px").build();
		//设置lable显示
		view.updateControlMetadata(selectLabelAp.getKey(), selectLabelAp.createControl());

		// The 16px padding plus this 4px left border equals the 20px padding of unselected labels,
		// so the selected text stays aligned with the others.
		String borderStyle = "4px_solid_themeColor";
		FlexPanelAp selectFlexPanelAp = new HRFlexPanelAp.Builder(currRegNumber + "panel")
				.setWrap(true)
				.setDirection("row")
				.setAlignItems("flex-start")
				.setJustifyContent("flex-start")
				.setHeight("40px")
				.setBorderLeft(borderStyle).build();
		// The selected label goes inside its bordered wrapper, and both are pushed to the view
		// under the same keys as at creation.
		selectFlexPanelAp.getItems().add(selectLabelAp);
		//设置panel显示
		view.updateControlMetadata(selectFlexPanelAp.getKey(), selectFlexPanelAp.createControl());
	}

}
