/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.Field: the design-time description of a field (key, must-input, features, column name, default) and its client editor (createEditor). */
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

public abstract class Field<T> extends EntityItem<T> {
    private boolean mustInput;
    private Features features;
    private String fieldName;
    private EntityMetadata entityMetadata;
    private Object defValue;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    // 客户端编辑器描述：字段标识与必录
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = new LinkedHashMap<>();
        editor.put("id", getKey());
        editor.put("mi", mustInput);
        return editor;
    }
}
