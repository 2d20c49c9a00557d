/*
 * Abstract base for the nodes of a grid column tree, holding what every node shares: key, display
 * name, colours, lock, width, hidden flag, alignment and entity metadata. A node without a key can
 * derive one from its FieldIdGenerationParam through getOrGenKey. FieldContainerParamContainer
 * extends it, and the helper in this package builds lists of these nodes and walks them by runtime
 * type.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.io.Serializable;

import kd.bos.metadata.entity.EntityMetadata;
import kd.sit.sitbp.business.dynamic.FieldIdGenerationParam;
import kd.sit.sitbp.common.util.SITStringUtils;

/**
 * 分录参数配置容器
 */
public abstract class EntryParamContainer implements Serializable {

    private static final long serialVersionUID = -8783437267129912045L;

    /**
     * May be left empty when a FieldIdGenerationParam is set; read it through getOrGenKey to get
     * the fallback.
     */
    private String key;

    private FieldIdGenerationParam fieldIdGenerationParam;

    private String name;

    /**
     * Not taken by the full constructor, so it stays null unless setForeColor is called.
     */
    private String foreColor;

    private String backColor;

    private String lock;

    private String width;

    private boolean hidden = false;

    private String textAlign;

    private EntityMetadata entityMetadata;

    public EntryParamContainer() {
    }


    public EntryParamContainer(String key, FieldIdGenerationParam fieldIdGenerationParam,
                               String name, String backColor,
                               String lock, String width, boolean hidden,
                               String textAlign, EntityMetadata entityMetadata) {
        this.key = key;
        this.fieldIdGenerationParam = fieldIdGenerationParam;
        this.name = name;
        this.backColor = backColor;
        this.lock = lock;
        this.width = width;
        this.hidden = hidden;
        this.textAlign = textAlign;
        this.entityMetadata = entityMetadata;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public FieldIdGenerationParam getFieldIdGenerationParam() {
        return fieldIdGenerationParam;
    }

    public void setFieldIdGenerationParam(FieldIdGenerationParam fieldIdGenerationParam) {
        this.fieldIdGenerationParam = fieldIdGenerationParam;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    @Override
    public String toString() {
        // Joins the class simple name, key and name. For example, a FieldContainerParamContainer
        // with key grp1 and name Pay prints FieldContainerParamContainer:grp1-Pay, and a missing
        // key or name prints as null.
        return this.getClass().getSimpleName() + ":" + this.getKey() + "-" + this.getName();
    }

    /**
     * 如果没有key则生成key
     * @return key，无法生成时为null
     */
    public String getOrGenKey(){
        // A null or empty key falls back to the generator; with neither a key nor a generator the
        // result is null.
        if(SITStringUtils.isEmpty(this.key)){
            if(this.fieldIdGenerationParam!=null){
                // The generated key is returned but not stored in key, so every call asks the
                // generator again.
                return this.fieldIdGenerationParam.generateKey();
            }
            return  null;
        }
        return this.key;
    }
}
