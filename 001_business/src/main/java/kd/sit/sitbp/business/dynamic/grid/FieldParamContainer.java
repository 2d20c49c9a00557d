/*
 * Describes one dynamic entry-grid column and turns it into two runtime objects: a value property
 * registered on an EntityType, and an EntryFieldAp control with its Field. registerProp and
 * createEntryFieldAp are final template methods. Same-package subclasses supply the typed pieces
 * through createProp, setPropProperty, doRegisterProp, createField and setFieldProperties. The
 * shared settings are held once here and copied into both the property and the control, so both
 * are keyed by getOrGenKey. Settings must be in place before either template method is called,
 * because each method reads them only at that point.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.sit.sitbp.business.dynamic.field.SITEntryFieldAp;
import kd.sit.sitbp.common.util.ReflectUtils;
import kd.sit.sitbp.common.util.SITStringUtils;

public abstract class FieldParamContainer extends EntryParamContainer {
    private static final long serialVersionUID = -5159586154911765649L;
    //页面默认宽度
    private static final String DEFAULT_WIDTH = "200";

    private boolean isHyperlink;
    private Tips tips;
    //标题显示
    private boolean showTitle = true;
    private boolean mustInput = false;
    private Features features;
    private Object defValue;
    //冻结
    private boolean isFixed = false;
    /**
     * Comma-separated list of form statuses in which the control is visible, handed unchanged to
     * EntryFieldAp.setVisible; by default the column shows in every listed status.
     */
    private String visible = "init,new,edit,view,submit,audit";
    /**
     * Defaults to true, so a dynamic property is left out of persistence unless a caller sets it
     * to false before registerProp.
     */
    private boolean dbIgnore = true;
    private String fieldName;
    private boolean noDisplayScaleZero;
    /**
     * Defaults to true and is copied to the control as its fire-update-event flag.
     */
    private boolean isFireUpdEvt = true;
    private boolean quickAddNew = false;
    private String displayFormatString;
    private String mask;

    public boolean isHyperlink() {
        return isHyperlink;
    }

    public void setHyperlink(boolean isHyperlink) {
        this.isHyperlink = isHyperlink;
    }

    public Tips getTips() {
        return tips;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    public boolean isFireUpdEvt() {
        return isFireUpdEvt;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        isFireUpdEvt = fireUpdEvt;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * 创建值属性对象
     */
    abstract <T extends DynamicProperty> T createProp();

    /**
     * 设置值属性对象的默认属性值
     */
    <T extends DynamicProperty> void setPropProperty(T prop) {
    }

    /**
     * 将属性对象注册到实体模型
     */
    abstract <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType);

    /**
     * 创建字段对象
     */
    abstract <T extends Field> T createField();

    /**
     * 设置字段对象的默认属性
     */
    protected <T extends Field> void setFieldProperties(T field) {
        // Subclasses that override this call super first, so key, required flag, features and
        // field name are set before any type-specific field settings.
        setFieldCommonProperty(field);
    }

    /**
     * Registration is skipped when the entity already has a property under getKey(), so calling
     * this twice or on a metadata-defined column leaves the existing property untouched.
     */
    public final void registerProp(EntityType entityType) {

        // 判断是否为元数据已有属性
        DynamicProperty prop = entityType.getProperty(this.getKey());
        // Inside the branch below this is always false, so setPropCommonProperty always runs its
        // new-property block from here.
        boolean isFromMeta = prop != null;

        // Order matters: the common settings go first and the subclass hook second, so a subclass
        // default value, such as "" for text, replaces the plain defValue before the property is
        // registered.
        if (!isFromMeta) {
            // 属性创建
            prop = this.createProp();

            // 设置属性通用属性
            this.setPropCommonProperty(prop, isFromMeta);
            // 设置通用属性
            this.setPropProperty(prop);

            // 注册属性
            this.doRegisterProp(prop, entityType);
        }
    }

    /**
     * 设置属性通用属性
     */
    private void setPropCommonProperty(DynamicProperty prop, boolean isFromMeta) {

        // The property name uses the same getOrGenKey() value as the field and control keys set in
        // createEntryFieldAp, which keeps the value model and the control bound to one key.
        prop.setName(this.getOrGenKey());
        prop.setDisplayName(new LocaleString(this.getName()));
        // For a new property this true is replaced just below by the container's dbIgnore, for
        // example false when the column should be persisted.
        prop.setDbIgnore(true);
        if(!isFromMeta){
            // 设置元数据中的别名
            prop.setAlias(this.fieldName);
            prop.setDefaultValue(this.defValue);
            prop.setDbIgnore(this.dbIgnore);
        }

        // Features
        if(prop instanceof IFieldHandle && null != this.getFeatures()) {
            ((IFieldHandle) prop).setFeatures(this.getFeatures().getValue());
        }

        // mustInput 必录
        ReflectUtils.setFieldValue("mustInput", prop, mustInput);
    }

    /**
     * 创建业务控件对象
     */
    public final EntryFieldAp createEntryFieldAp() {
        // Each call builds a new control and field, so the result reflects the container's
        // settings at call time.
        EntryFieldAp fieldAp = new SITEntryFieldAp();
        Field field = this.createField();
        // The typed field is created and filled by the subclass hooks before it is attached to the
        // control.
        this.setFieldProperties(field);

        // 设置元素值模型对象
        fieldAp.setField(field);
        // 设置允许动态添加
        fieldAp.setQuickAddNew(this.quickAddNew);
        // 设置元素标题
        fieldAp.setName(new LocaleString(this.getName()));
        // 设置元素ID
        fieldAp.setKey(this.getOrGenKey());
        // 设置前景色
        fieldAp.setForeColor(this.getForeColor());
        // 设置背景色
        fieldAp.setBackColor(this.getBackColor());
        // 设置锁定
        fieldAp.setLock(this.getLock());
        // 设置可见性与隐藏
        fieldAp.setVisible(this.visible);
        // Hidden, hyperlink and update-event flags come from this container; hidden is inherited
        // state read through isHidden().
        fieldAp.setHidden(this.isHidden());
        fieldAp.setHyperlink(this.isHyperlink());
        fieldAp.setFireUpdEvt(this.isFireUpdEvt);
        // 设置宽度,未设置时默认为200
        fieldAp.setWidth(new LocaleString(SITStringUtils.isEmpty(this.getWidth())?DEFAULT_WIDTH:this.getWidth()));
        // 设置文字排列
        fieldAp.setTextAlign(this.getTextAlign());
        // 设置提示
        fieldAp.setCtlTips(tips);
        // showTitle defaults to true, so the column header is shown unless turned off.
        fieldAp.setShowTitle(this.showTitle);
        //冻结
        fieldAp.setFreeze(this.isFixed);
        // The scale-zero, mask and display-format settings are passed through unchanged; mask and
        // format stay null unless set.
        fieldAp.setNoDisplayScaleZero(this.noDisplayScaleZero);
        fieldAp.setMask(this.mask);
        fieldAp.setDisplayFormatString(this.displayFormatString);

        // 返回构造的业务控件对象
        return fieldAp;
    }

    /**
     * Sets only what every field type shares; type-specific settings are left to subclass
     * overrides of setFieldProperties.
     */
    private void setFieldCommonProperty(Field field) {
        field.setMustInput(this.mustInput);
        field.setKey(this.getOrGenKey());
        field.setFeatures(this.features);
        field.setFieldName(fieldName);
    }
}
