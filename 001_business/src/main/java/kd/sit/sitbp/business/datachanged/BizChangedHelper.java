/*
 * Adjusts which properties of a data entity are flagged as business-changed, and shows a save
 * confirmation dialog. operateBizChangedSet chooses its behaviour by operation. RETAIN rewrites
 * the flag of every property that is currently flagged. ADD and DELETE instead look up each
 * requested field, plus its "_id" variant, as ordinals through getBizOrdinalMap. ADD checks a
 * snapshot from getChangedFieldAndOrdinalMap, built once per call, so it does not flag a field
 * whose base or "_id" name is already flagged. showConfirm is separate: it labels the dialog
 * buttons and routes the answer to the plugin's callback named by callBackId.
 */
package kd.sit.sitbp.business.datachanged;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

public class BizChangedHelper {

    public static enum OperateEnum {
        ADD, DELETE, RETAIN
    }

    public static void operateBizChangedSet(DynamicObject dataEntity, Collection<String> needOptFields, OperateEnum operateEnum) {
        if (CollectionUtils.isEmpty(needOptFields)) {
            return;
        }

        // Any non-set input is copied into a HashSet, so duplicates collapse and the contains
        // checks in RETAIN are hash lookups.
        if (!(needOptFields instanceof Set)) {
            needOptFields = new HashSet<>(needOptFields);
        }

        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        if (OperateEnum.RETAIN == operateEnum) {
            for (IDataEntityProperty bizChangedProperty : dataEntityState.getBizChangedProperties()) {
                String bizChangedPropertyName = bizChangedProperty.getName();
                // Stripping the suffix lets a flagged "org_id" match a requested "org". Only
                // flagged properties are visited, so RETAIN can clear flags but never set new
                // ones.
                if (bizChangedPropertyName.endsWith("_id")) {
                    bizChangedPropertyName = bizChangedPropertyName.substring(0, bizChangedPropertyName.lastIndexOf("_id"));
                }
                dataEntityState.setBizChanged(bizChangedProperty.getOrdinal(), needOptFields.contains(bizChangedPropertyName));
            }
        } else {
            Map<String, Integer> changedFieldAndOrdinalMap = null;
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();

            for (String needOptField : needOptFields) {
                Map<String, Integer> bizOrdinalMap = getBizOrdinalMap(properties, needOptField);
                if (OperateEnum.ADD == operateEnum) {
                    // The snapshot is taken once and is not refreshed as flags are set later in
                    // this loop.
                    if (changedFieldAndOrdinalMap == null) {
                        changedFieldAndOrdinalMap = getChangedFieldAndOrdinalMap(dataEntityState);
                    }

                    // removeAll returns true when "x" or "x_id" is already flagged, and the field
                    // is then skipped. Otherwise exactly one ordinal is flagged. If both "org" and
                    // "org_id" exist and neither is flagged, HashMap iteration order decides which
                    // one gets the flag.
                    if (bizOrdinalMap.size() > 0 && !bizOrdinalMap.keySet().removeAll(changedFieldAndOrdinalMap.keySet())) {
                        Integer ordinal = bizOrdinalMap.values().iterator().next();
                        dataEntityState.setBizChanged(ordinal, true);
                    }
                } else if (OperateEnum.DELETE == operateEnum) {
                    // DELETE clears both the base and the "_id" property whenever each exists.
                    bizOrdinalMap.values().forEach(ordinal -> dataEntityState.setBizChanged(ordinal, false));
                }
            }
        }
    }

    private static Map<String, Integer> getBizOrdinalMap(DataEntityPropertyCollection properties, String needOptField) {
        // The map holds at most these two names and is empty when neither exists in the entity
        // type.
        List<String> needOptFields = Arrays.asList(new String[]{needOptField, needOptField + "_id"});
        Map<String, Integer> bizOrdinalMap = new HashMap<>(2);

        for (String optField : needOptFields) {
            IDataEntityProperty iDataEntityProperty = properties.get(optField);
            if (null != iDataEntityProperty) {
                bizOrdinalMap.put(optField, iDataEntityProperty.getOrdinal());
            }
        }
        return bizOrdinalMap;
    }

    public static Map<String, Integer> getChangedFieldAndOrdinalMap(DataEntityState dataEntityState) {
        Map<String, Integer> changedFieldAndOrdinalMap = new HashMap<>(16);
        for (IDataEntityProperty dataEntityProperty : dataEntityState.getBizChangedProperties()) {
            changedFieldAndOrdinalMap.put(dataEntityProperty.getName(), dataEntityProperty.getOrdinal());
        }
        return changedFieldAndOrdinalMap;
    }

    public static void showConfirm(AbstractFormPlugin formPlugin, String changeDesc, String callBackId, String customValue) {

        // Button texts are keyed by MessageBoxResult values, so the Cancel and Yes buttons show
        // custom labels.
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), SInsuranceInfoEnum.COMMON_CONFIRM_RETURN_EDIT.getErrInfo());//返回编辑
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), SInsuranceInfoEnum.COMMON_CONFIRM_RETURN_DIR.getErrInfo());
        String msg = SInsuranceInfoEnum.COMMON_CONFIRM_DES.getErrInfo();

        // 将文本中的字面量 \r\n 转为真实换行
        msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, formPlugin.getPluginName());
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // A null customValue is passed on as an empty string.
        customValue = customValue == null ? "" : customValue;
        formPlugin.getView().showConfirm(msg, changeDesc, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps, customValue);
    }
}
