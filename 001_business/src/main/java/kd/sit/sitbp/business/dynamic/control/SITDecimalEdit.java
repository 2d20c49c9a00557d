/*
 * A decimal edit control that changes its number of decimal places at runtime by sending the new
 * scale to the client under the key "sc".
 */
package kd.sit.sitbp.business.dynamic.control;

import com.google.common.collect.Maps;

import java.util.HashMap;

import kd.bos.form.field.DecimalEdit;

public class SITDecimalEdit extends DecimalEdit {


    public void updateScale(int scale){

        // Inside an entry grid, the scale is set as a column editor property through the entry
        // control. Otherwise the field's control metadata is updated with the scale nested under
        // "item".
        if (getEntryKey() != null){
            //分录
            HashMap<String, Object> map = Maps.newHashMap();
            map.put("sc", scale);
            clientViewProxy.invokeControlMethod(getEntryKey(), "setColEditorProp", new Object[]{getFieldKey(), "sc", scale});
        } else {
            HashMap<String, Object> mapHead = Maps.newHashMap();
            HashMap<String, Object> map = Maps.newHashMap();
            map.put("sc", scale);
            mapHead.put("item", map);
            getView().updateControlMetadata(getFieldKey(), mapHead);
        }
    }
}
