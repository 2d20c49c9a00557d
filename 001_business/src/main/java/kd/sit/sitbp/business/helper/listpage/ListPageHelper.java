/*
 * Reads an entity's cached list-page layout and turns its data columns into ColumnEntity records,
 * each holding a field key, sequence, caption, data type and combo flag. The public
 * getColumnEntitiesOf parses the BillList metadata and finds the container keyed "gridview". It
 * walks that container recursively with getListColumnEntities, which appends into one shared list.
 * Column visibility comes from the current user's saved list settings, which
 * getUserListColumnsVisibleMap turns into a map from field key to flag. A column is dropped only
 * when that map holds false for it, so columns absent from the user's settings are kept.
 */
package kd.sit.sitbp.business.helper.listpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.CardListColumn;
import kd.bos.list.CheckBoxListColumn;
import kd.bos.list.ComboListColumn;
import kd.bos.list.DateListColumn;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.DynamicTextListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.TimeListColumn;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.VoucherNoListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

public class ListPageHelper {

    private static final Log LOGGER = LogFactory.getLog(ListPageHelper.class);

    /**
     * Defaults to filtering by the user's visibility settings, with isLookUp set to false.
     */
    public static List<ColumnEntity> getColumnEntitiesOf(String entityName) {
        return getColumnEntitiesOf(entityName,true,false);
    }

    /**
     * Returns an empty list when the name is empty, when the list metadata has no BillList entry,
     * or when the list has no items. When isVisible is false an empty map is passed on, so no
     * column is dropped for visibility.
     */
    public static List<ColumnEntity> getColumnEntitiesOf(String entityName,boolean isVisible,boolean isLookUp) {
        if(HRStringUtils.isNotEmpty(entityName)) {
            Map<String, Object> metaInfo = FormMetadataCache.getListMeta(entityName);
            if (metaInfo != null && metaInfo.containsKey(BillList.class.getSimpleName())) {
                String strBillList = (String) metaInfo.get(BillList.class.getSimpleName());
                BillList billList = (BillList) ControlTypes.fromJsonString(strBillList);
                List<Control> billListItems = billList.getItems();
                if (CollectionUtils.isEmpty(billListItems)) {
                    return new ArrayList<>(0);
                }
                List<ColumnEntity> columnEntities = new ArrayList<>(10);
                for (Control billListItem : billListItems) {
                    // Only containers keyed "gridview", in any letter case, are scanned, and other
                    // top-level items are ignored. The visibility map is loaded again for each
                    // matching container.
                    if (billListItem instanceof Container && "gridview".equalsIgnoreCase(billListItem.getKey())) {
                        Map<String, Boolean> userListColumnsVisibleMap = isVisible? getUserListColumnsVisibleMap(entityName,isLookUp) : new HashMap<>(0);
                        getListColumnEntities((Container) billListItem, columnEntities, userListColumnsVisibleMap);
                    }
                }
                return columnEntities;
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * Walks the tree depth-first: list columns become entries in the order they are met, nested
     * containers are recursed into, and other controls are skipped. The output therefore follows
     * layout order, not seq.
     */
    private static void getListColumnEntities(Container parentControl, List<ColumnEntity> columnEntities,
                                              Map<String, Boolean> userListColumnsVisibleMap) {
        for (Control childControl : parentControl.getItems()) {
            if (childControl instanceof IListColumn) {
                IListColumn listColumn = (IListColumn) childControl;
                ColumnEntity columnEntity = new ColumnEntity();
                // Excludes card, operation, voucher-number, template-text, dynamic-text, picture
                // and avatar columns, columns without a field key, and columns the user map marks
                // hidden. For a key missing from the map, get returns null, which does not equal
                // FALSE, so that column stays.
                boolean isInvalidListColumnType = (listColumn instanceof CardListColumn
                        || listColumn instanceof ListOperationColumn
                        || listColumn instanceof VoucherNoListColumn
                        || listColumn instanceof TemplateTextListColumn
                        || listColumn instanceof DynamicTextListColumn
                        || listColumn.getClass().getName().contains("PictureListColumn")
                        || listColumn.getClass().getName().contains("AvatarListColumn")
                        || HRStringUtils.isEmpty(listColumn.getListFieldKey())
                        || Boolean.FALSE.equals(userListColumnsVisibleMap.get(listColumn.getListFieldKey())));
                if (isInvalidListColumnType) {
                    // Excluded columns are not added to the result; only their class name is
                    // logged at info level.
                    LOGGER.info("ListPageHelper.getListColumnEntities: listColumn type is {}", listColumn.getClass().getName());
                } else {
                    columnEntity.setListFieldKey(listColumn.getListFieldKey());
                    columnEntity.setSeq(listColumn.getSeq());
                    columnEntity.setListFieldName(listColumn.getCaption().getLocaleValue());
                    if (listColumn instanceof DateListColumn || listColumn instanceof TimeListColumn) {
                        columnEntity.setDataType(DataTypeEnum.DATE);
                        // Date and time columns both get the DATE type. Only date columns supply
                        // their own display format here, so time columns get the fixed HH:mm:ss
                        // pattern.
                        String displayFormat = listColumn instanceof DateListColumn ? ((DateListColumn) listColumn).getDisplayFormatString() : "HH:mm:ss";
                        columnEntity.setDisplayFormatString(displayFormat);
                    } else if (listColumn instanceof DecimalListColumn) {
                        columnEntity.setDataType(DataTypeEnum.BIG_DECIMAL);
                    } else {
                        columnEntity.setDataType(DataTypeEnum.STRING);
                    }

                    // Checkbox columns are flagged the same way as combo columns.
                    Boolean isComboListColumn = (listColumn instanceof ComboListColumn
                            || listColumn instanceof CheckBoxListColumn);
                    columnEntity.setComboListColumn(isComboListColumn);

                    columnEntities.add(columnEntity);
                }
            } else if (childControl instanceof Container) {
                getListColumnEntities((Container) childControl, columnEntities, userListColumnsVisibleMap);
            }
        }
    }

    /**
     * Keeps only the keys mapped to true and always adds "fseq", so the sequence column is
     * included even when the user has no stored settings.
     */
    public static Set<String> getUserListColumnsVisible(String entityName, boolean isLookUp) {
        Set<String> userListColumnsVisibleSet = getUserListColumnsVisibleMap(entityName,isLookUp).entrySet()
                .stream().filter(entity -> Boolean.TRUE.equals(entity.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());
        userListColumnsVisibleSet.add("fseq");
        return userListColumnsVisibleSet;
    }

    public static Map<String, Boolean> getUserListColumnsVisibleMap(String entityName,boolean isLookUp) {
        // LinkedHashMap keeps the order of the stored settings entries. A repeated listFieldKey
        // keeps its first position but takes its last value.
        Map<String, Boolean> userListColumnsVisibleMap = new LinkedHashMap<>(16);
        List<Map<String, Object>> listFieldsControlColumns = null;
        String listPageFieldCfg = null;
        if(HRStringUtils.isNotEmpty(entityName)){
            // Settings are read for the current request's user, keyed by the entity name.
            listPageFieldCfg = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), entityName);
            if (StringUtils.isNotBlank(listPageFieldCfg)) {
                listFieldsControlColumns = SerializationUtils.fromJsonStringToList(listPageFieldCfg, Map.class);
            }
            if(listFieldsControlColumns != null){
                for (Map<String, Object> stringObjectMap : listFieldsControlColumns) {
                    // Each entry must carry "visible" and "listFieldKey". A missing one throws
                    // NullPointerException, and a non-integer "visible" throws
                    // NumberFormatException.
                    int visibleValue = Integer.parseInt(stringObjectMap.get("visible").toString());
                    // The stored integer is turned into a boolean by the platform helper, which
                    // also takes the lookup mode into account.
                    boolean isVisible = ViewCommonUtil.getListColumnVisible(true, isLookUp, visibleValue);
                    userListColumnsVisibleMap.put(stringObjectMap.get("listFieldKey").toString(), isVisible);
                }
            }
        }
        //个人配置方案为空时
        if(listFieldsControlColumns == null){
            // Reached when the entity name is empty or no settings are stored; the empty map is
            // still returned after logging.
            LOGGER.error("ListPageHelper.getUserListColumnsVisibleMap: entityName is {} and listPageFieldCfg is {}", entityName, listPageFieldCfg);
        }

        return userListColumnsVisibleMap;
    }
}
