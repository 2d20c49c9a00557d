/*
 * Static helpers that build, register and render trees of EntryParamContainer nodes.
 * setBaseFieldValue fills field nodes, createEntryContainer and createGroupParamContainer create
 * groups, and addChild places a node either under a group or in a top-level list. registProp then
 * walks that list depth-first and registers the property of each field node on an EntityType. The
 * createControlAp overloads turn the same list, in order, into EntryAp or FlexPanelAp layout
 * items. At runtime initFieldEdit binds a FieldEdit to a view and an entry, and updateEntryGrid
 * puts a rebuilt EntryGrid in place of the control with the given key.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldContainerAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.sit.sitbp.business.dynamic.FieldIdGenerationParam;
import kd.sit.sitbp.common.util.SITStringUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 分录字段基础帮助类
 */
public class EntryParamContainerBaseHelper {

    /** 日志 **/
    private static final Log LOGGER = LogFactory.getLog(EntryParamContainerBaseHelper.class);

    /**
     * 设置顶级容器，为空则直接添加到allContainer中
     * @param allContainer 所有容器 顶级容器与allContainer配合使用
     * @param topContainer 顶级容器
     * @param child        子容器
     */
    public static void addChild(List<EntryParamContainer> allContainer, GroupParamContainer topContainer, EntryParamContainer child) {
        // A null child is logged and dropped, which leaves both the group and the list unchanged.
        if(child == null){
            LOGGER.error("EntryParamContainerBaseHelper.addChild: child is null.");
            return;
        }
        // With a group, the child goes only into that group and not into allContainer. The group
        // itself must therefore be in allContainer for its children to be reached by registProp or
        // createControlAp.
        if (topContainer != null) {
            topContainer.addChild(child);
        }else{
            allContainer.add(child);
        }
    }

    /**
     * 给字段属性容器设置值
     * @param fieldParamContainer 容器
     * @param idGenParam 编码id生成器
     * @param name 名称
     * @param lock 是否为锁定列
     * @param backColor 背景色
     * @param width 列宽度
     * @param hidden 是否隐藏
     * @param textAlign align类别
     * @param entityMetadata 实体字段元数据信息
     */
    public static void setBaseFieldValue(FieldParamContainer fieldParamContainer, FieldIdGenerationParam idGenParam, String name, String lock,
                                         String backColor, String width, boolean hidden, String textAlign, EntityMetadata entityMetadata,
                                         Tips tips, Features features){
        fieldParamContainer.setFieldIdGenerationParam(idGenParam);
        // The key is generated once here from idGenParam, so idGenParam must not be null.
        // Afterwards getOrGenKey returns this stored key rather than generating a new one.
        fieldParamContainer.setKey(idGenParam.generateKey());
        fieldParamContainer.setName(name);
        fieldParamContainer.setLock(lock);
        fieldParamContainer.setBackColor(backColor);
        fieldParamContainer.setWidth(width);
        fieldParamContainer.setHidden(hidden);
        fieldParamContainer.setTextAlign(textAlign);
        fieldParamContainer.setEntityMetadata(entityMetadata);
        fieldParamContainer.setTips(tips);
        fieldParamContainer.setFeatures(features);
    }

    /**创建分录或子分录字段容器
     * @param defEntryKey default entity
     * @return GroupParamContainer
     */
    public static GroupParamContainer createEntryContainer(String defEntryKey) {
        kd.sit.sitbp.business.dynamic.grid.GroupParamContainer entContainer = new kd.sit.sitbp.business.dynamic.grid.GroupParamContainer();
        // A null or empty key falls back to entryentity, the same key createControlAp(List) gives
        // its root EntryAp.
        entContainer.setKey(SITStringUtils.isEmpty(defEntryKey) ? "entryentity" : defEntryKey);
        return entContainer;
    }

    /**
     * 创建分组的对象
     * @param groupKey 容器key
     * @param groupHeaderName 分组名称
     * @return GroupParamContainer
     */
    public static GroupParamContainer createGroupParamContainer(String groupKey, String groupHeaderName, boolean hidden) {
        GroupParamContainer group = new GroupParamContainer();
        group.setKey(groupKey);
        group.setName(groupHeaderName);
        group.setHidden(hidden);
        return group;
    }


    /**
     * 通过字段key获取fieldid(原实体字段key)
     * @param entityMetadata 实体字段元数据信息
     * @param fieldKey 字段key
     * @return fieldid
     */
    public static String getFieldIdFromMeta(EntityMetadata entityMetadata, String fieldKey){
        // Bad input and a key with no matching item both return an empty string rather than null.
        if(entityMetadata == null || SITStringUtils.isEmpty(fieldKey)){
            LOGGER.error("EntryParamContainerBaseHelper.getFieldIdFromMeta: entityMetadata is {} fieldKey is {}",
                    entityMetadata == null, fieldKey);
            return "";
        }
        List<EntityItem<?>> fields = entityMetadata.getItems();
        // Linear scan over the entity's items; the first item whose key matches wins, and its id
        // is returned.
        for (EntityItem<?> item: fields) {
            if(SITStringUtils.equals(item.getKey(), fieldKey)) {
                return item.getId();
            }
        }
        return "";
    }

    /**
     * 注册有分录的数据实体属性
     *
     * @param params  属性参数容器
     * @param entityType 实体类型
     */
    public static void registProp(List<EntryParamContainer> params, EntityType entityType) {
        // An empty list is logged as an error too, which also happens when the recursion below
        // reaches a group or field container with no children.
        if (params == null || params.isEmpty() || entityType == null) {
            LOGGER.error("EntryParamContainerBaseHelper.registProp: entityMetadata is {} entityType is {}", params == null || params.isEmpty(),
                    entityType == null);
            return;
        }
        for (EntryParamContainer param : params) {
            // Group and field-container nodes only recurse into their children. Property
            // registration happens only for FieldParamContainer nodes, through their registerProp.
            if (param instanceof GroupParamContainer) {
                registProp(((GroupParamContainer) param).getChild(), entityType);
            } else if (param instanceof FieldContainerParamContainer) {
                registProp(((FieldContainerParamContainer) param).getChild(), entityType);
            }
            if(param instanceof FieldParamContainer){
                ((FieldParamContainer) param).registerProp(entityType);
            }
        }
    }

    /**
     * 创建分录创建时的对象
     * @param key 分录key
     * @return EntryAp
     */
    public static EntryAp createEntryAp(String key){
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        // Fixed layout defaults for every entry built here: 40px rows, half width, no flex grow or
        // shrink, sequence and selection-checkbox columns, multi-row selection, grid configuration
        // and left alignment.
        entryAp.setOrderAndFilter(1);
        entryAp.setRowHeight("40px");
        entryAp.setWidth(new LocaleString("50%"));
        entryAp.setGrow(0);
        entryAp.setShrink(0);
        entryAp.setShowSeq(true);
        entryAp.setShowSelChexkbox(true);
        entryAp.setMulti(true);
        entryAp.setShowGridConfig(true);
        entryAp.setTextAlign("left");
        return entryAp;
    }

    /**
     * 初始化FieldEdit
     * @param fieldEdit fieldEdit 对象，可以传null
     * @param view 界面视图
     * @param key 字段key
     * @param entryKey 分录或子分录key
     * @return FieldEdit
     */
    public static FieldEdit initFieldEdit(FieldEdit fieldEdit, IFormView view, String key, String entryKey){
        // A passed-in edit, including a BasedataEdit, is configured in place and returned; null
        // gets a fresh plain FieldEdit.
        FieldEdit tmpFieldEdit = fieldEdit != null ? fieldEdit : new FieldEdit();
        tmpFieldEdit.setFieldKey(key);
        tmpFieldEdit.setEntryKey(entryKey);
        // The entry key doubles as the entry control key, so this assumes the grid control shares
        // its key with the entry.
        tmpFieldEdit.setEntryControlKey(entryKey);
        tmpFieldEdit.setView(view);
        tmpFieldEdit.setKey(key);
        // view must not be null, because its model is read here.
        tmpFieldEdit.setModel(view.getModel());
        if (tmpFieldEdit instanceof BasedataEdit) {
            BasedataEdit baseDataEdit = (BasedataEdit) tmpFieldEdit;

            // Base-data edits get F7 batch fill and multiple selection turned off.
            baseDataEdit.setF7BatchFill(false);
            baseDataEdit.setF7MultipleSelect(false);
        }
        return tmpFieldEdit;
    }

    /**
     * 构建Ap网格控件
     * @param containers containers
     * @return EntryAp
     */
    public static EntryAp createControlAp(List<EntryParamContainer> containers){
        // The root key is always entryentity; use the two-argument overload for another key.
        EntryAp rootAp = createEntryAp("entryentity");
        return createControlAp(rootAp, containers);
    }

    /**
     * 构建Ap象的网格控件
     * @param rootAp      分录画面ap对象
     * @param containers 分组或字段容器
     * @return EntryAp
     */
    public static EntryAp createControlAp(EntryAp rootAp, List<EntryParamContainer> containers) {
        // This overload returns null for null input, while the FlexPanelAp overload returns
        // rootAp. An empty list returns rootAp unchanged without logging.
        if(containers == null || rootAp == null){
            LOGGER.error("EntryParamContainerBaseHelper.createControlAp, containers is {}, rootAp is {}", containers, rootAp);
            return null;
        }
        EntryFieldGroupAp groupAp;
        EntryFieldContainerAp containerAp;
        EntryFieldAp fieldAp;
        // Items are appended in list order, and each node becomes one layout item. A node of any
        // other type is skipped without a log.
        for (EntryParamContainer container : containers) {
            if (container instanceof GroupParamContainer) {
                groupAp = ((GroupParamContainer) container).createGroupAp();
                rootAp.getItems().add(groupAp);
                createForGroupAp(((GroupParamContainer) container).getChild(), groupAp);
            } else if (container instanceof FieldContainerParamContainer) {
                containerAp = ((FieldContainerParamContainer) container).createContainerAp();
                rootAp.getItems().add(containerAp);
                createForFieldContainerAp(((FieldContainerParamContainer) container).getChild(), containerAp);
            } else if (container instanceof FieldParamContainer) {
                fieldAp = ((FieldParamContainer) container).createEntryFieldAp();
                rootAp.getItems().add(fieldAp);
            }
        }
        return rootAp;
    }

    /**
     * 构建Ap象的网格控件
     * @param rootAp 分录画面ap对象
     * @param containers 分组或字段容器
     * @return FlexPanelAp
     */
    public static FlexPanelAp createControlAp(FlexPanelAp rootAp, List<EntryParamContainer> containers) {
        // Here an empty list is logged as well, and rootAp is returned as passed in each
        // early-exit case.
        if(containers == null || containers.isEmpty() || rootAp == null){
            LOGGER.error("EntryParamContainerBaseHelper.createControlAp, containers is {}, rootAp is {}", containers, rootAp);
            return rootAp;
        }
        EntryFieldGroupAp groupAp;
        EntryFieldContainerAp containerAp;
        EntryFieldAp fieldAp;
        for (EntryParamContainer container : containers) {
            if (container instanceof GroupParamContainer) {
                groupAp = ((GroupParamContainer) container).createGroupAp();
                rootAp.getItems().add(groupAp);
                createForGroupAp(((GroupParamContainer) container).getChild(), groupAp);
            } else if (container instanceof FieldContainerParamContainer) {
                containerAp = ((FieldContainerParamContainer) container).createContainerAp();
                rootAp.getItems().add(containerAp);
                createForFieldContainerAp(((FieldContainerParamContainer) container).getChild(), containerAp);
            } else if (container instanceof FieldParamContainer) {
                fieldAp = ((FieldParamContainer) container).createEntryFieldAp();
                rootAp.getItems().add(fieldAp);
            }
        }
        return rootAp;
    }

    /**
     * 递归创建Group式列表格式字段ap
     * @param containers 字段容器
     * @param parentGroupAp 父组ap
     */
    private static void createForGroupAp(List<EntryParamContainer> containers, EntryFieldGroupAp parentGroupAp) {
        EntryFieldGroupAp groupAp;
        EntryFieldAp fieldAp;
        // Inside a group, only nested groups and fields become items, and a
        // FieldContainerParamContainer child is skipped. containers must not be null, since it is
        // iterated without a check.
        for (EntryParamContainer container : containers) {
            if (container instanceof GroupParamContainer) {
                groupAp = ((GroupParamContainer) container).createGroupAp();
                parentGroupAp.getItems().add(groupAp);
                createForGroupAp(((GroupParamContainer) container).getChild(), groupAp);
            } else if (container instanceof FieldParamContainer) {
                fieldAp = ((FieldParamContainer) container).createEntryFieldAp();
                parentGroupAp.getItems().add(fieldAp);
            }
        }
    }

    /**
     * 递归创建容器形式字段ap
     * @param containers 容器
     * @param fieldContainerAp 节点ap
     */
    private static void createForFieldContainerAp(List<EntryParamContainer> containers, EntryFieldContainerAp fieldContainerAp) {
        EntryFieldContainerAp subFieldContainerAp;
        EntryFieldAp fieldAp;
        // Inside a field container, only nested field containers and fields become items, the same
        // two kinds that FieldContainerParamContainer.addChild accepts.
        for (EntryParamContainer container : containers) {
            if (container instanceof FieldContainerParamContainer) {
                subFieldContainerAp = ((FieldContainerParamContainer) container).createContainerAp();
                fieldContainerAp.getItems().add(subFieldContainerAp);
                createForFieldContainerAp(((FieldContainerParamContainer) container).getChild(), subFieldContainerAp);
            } else if (container instanceof FieldParamContainer) {
                fieldAp = ((FieldParamContainer) container).createEntryFieldAp();
                fieldContainerAp.getItems().add(fieldAp);
            }
        }
    }


    /**
     * 初始化要开关控制的功能
     * @param switchFlag true-开启功能  false-关闭功能
     */
    public static Features createInitFeature(boolean switchFlag) {
        // One flag drives all nine features, so only some of them cannot be enabled here.
        Features features = new Features();
        // 是否支持复制
        features.setCopyable(switchFlag);
        // 是否可以多值输入
        features.setMultiFillable(switchFlag);
        // 可导入
        features.setImportable(switchFlag);
        // 可导出
        features.setExportable(switchFlag);
        // 支持序时簿新增
        features.setSeriesNewTote(switchFlag);
        // 支持批量值编辑
        features.setBulkEditable(switchFlag);
        // 支持转换序时簿
        features.setConvertTote(switchFlag);
        // 该字段支持影像挂载
        features.setAllowvoucher(switchFlag);
        // F7支持批量填充
        features.setF7BatchFill(switchFlag);
        return features;
    }

    /**
     * 刷新分录
     * @param view 视图
     * @param grid grid实体
     */
    public static void updateEntryGrid(IFormView view, EntryGrid grid, String fieldKey) {
        // fieldKey is the key of the existing control that grid replaces.
        if (view == null || grid == null || StringUtils.isEmpty(fieldKey)) {
            LOGGER.error("EntryParamContainerBaseHelper.updateEntryGrid: view is {} grid is {} fieldKey is {}", view == null, grid == null, fieldKey);
            return;
        }
        Container rootControl = (Container) view.getRootControl();
        // Searches the whole control tree for the container whose direct children include
        // fieldKey.
        Container entryParentAp = findControl(rootControl, fieldKey);
        // If no container has a child with the key, or findControlIndex returns -1 below, nothing
        // is replaced and nothing is logged.
        if (entryParentAp != null && entryParentAp.getItems() != null) {
            List<Control> subItems = entryParentAp.getItems();
            int index = findControlIndex(subItems, fieldKey);
            if (index >= 0) {
                // The grid takes the old control's position in the parent's item list, so layout
                // order is kept. Only the grid's child items are then passed to
                // createControlIndex.
                subItems.set(index, grid);
                view.createControlIndex(grid.getItems());
            }
        }
    }

    /**
     * Returns the first container, in depth-first order, that has a direct child with the key, or
     * null when none matches. It checks a container's own children before descending into any of
     * them. For example, if the root has a direct child X and also a sub-container holding another
     * X, the root is returned.
     */
    private static Container findControl(Container srcControl, String key) {
        Container destControl = null;
        if (srcControl != null && srcControl.getItems() != null) {
            // A child with a null key just adds null to the set and does not match a non-empty
            // key.
            Set<String> subKeys = srcControl.getItems().stream().map(Control::getKey).collect(Collectors.toSet());
            if (subKeys.contains(key)) {
                return srcControl;
            } else {
                for (Control item : srcControl.getItems()) {
                    if (item instanceof Container) {
                        destControl = findControl((Container) item, key);
                        if (destControl != null) {
                            return destControl;
                        }
                    }
                }
            }

        }
        return destControl;
    }

    /**
     * Returns the index of the first control whose key equals key, or -1 when none does;
     * StringUtils.equals treats two nulls as equal.
     */
    private static int findControlIndex(List<Control> controls, String key) {
        int index = -1;
        String target;
        for (int i = 0; i < controls.size(); i++) {
            target = controls.get(i).getKey();
            if (StringUtils.equals(target, key)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
