/*
 * Describes a date range column that is backed by three runtime properties. The field itself is a
 * DateTimeProp, and the range has a start DateProp and an end DateProp. When registered, the start
 * and end props point at each other through setRelateDateTimeRange, and the main prop points at
 * the end key. All three go on the entity type and share one regionType and dbIgnore setting. The
 * designer DateRangeField receives the same keys, the display names, the region type, the empty
 * text and the default value.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;

public class DateRangeParamContainer extends FieldParamContainer {

    private static final long serialVersionUID = 5113458709108473366L;

    /**
     * The start and end keys become the property names of the two registered DateProps, so each
     * key names its own property on the entity type.
     */
    private String startDateFieldKey;

    private String startDateFieldName;

    private String endDateFieldKey;

    private String endDateFieldName;

    private LocaleString emptyText;

    private String defValue;

    /**
     * Passed unchanged to both DateProps and to the DateRangeField; it starts at 1.
     */
    private int regionType = 1;

    public String getStartDateFieldKey(){
    return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey){
       this.startDateFieldKey = startDateFieldKey;
    }

    public String getStartDateFieldName(){
    return startDateFieldName;
    }

    public void setStartDateFieldName(String startDateFieldName){
       this.startDateFieldName = startDateFieldName;
    }

    public String getEndDateFieldKey(){
    return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey){
       this.endDateFieldKey = endDateFieldKey;
    }

    public String getEndDateFieldName(){
    return endDateFieldName;
    }

    public void setEndDateFieldName(String endDateFieldName){
       this.endDateFieldName = endDateFieldName;
    }

    public  LocaleString getEmptyText(){
    return emptyText;
    }

    public void setEmptyText( LocaleString emptyText){
       this.emptyText = emptyText;
    }

    /**
     * Returns this container's own default, which overrides the parent's version.
     */
    @Override
    public String getDefValue(){
    return defValue;
    }

    public void setDefValue(String defValue){
       this.defValue = defValue;
    }
    public int getRegionType(){
    return regionType;
    }

    public void setRegionType(int regionType){
       this.regionType = regionType;
    }

    @Override
    <T extends DynamicProperty> T createProp() {
        // Only the main property is created here; the start and end props are built when it is
        // registered.
        return (T) new DateTimeProp();
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {

        // Each endpoint links to the other one: start points to the end key, and end points to the
        // start key.
        DateProp startDateProp = new DateProp();
        startDateProp.setName(startDateFieldKey);
        startDateProp.setRegionType(regionType);
        startDateProp.setDbIgnore(isDbIgnore());
        startDateProp.setRelateDateTimeRange(endDateFieldKey);

        DateProp endDateProp = new DateProp();
        endDateProp.setName(endDateFieldKey);
        endDateProp.setRegionType(regionType);
        endDateProp.setDbIgnore(isDbIgnore());
        endDateProp.setRelateDateTimeRange(startDateFieldKey);
        DateTimeProp   dateTimeProp     = (DateTimeProp) prop;
        // The main prop is linked only to the end key, not to the start key.
        dateTimeProp.setRelateDateTimeRange(endDateFieldKey);
        // The two endpoint props are registered before the main prop. Each one reuses this
        // container's dbIgnore flag, so all three are stored the same way.
        entityType.registerSimpleProperty(startDateProp);
        entityType.registerSimpleProperty(endDateProp);
        entityType.registerSimpleProperty(dateTimeProp);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new DateRangeField();
    }
    /**
     * 设置基础属性
     * @param newField
     */
    @Override
    protected <T extends Field> void setFieldProperties(T newField) {
        super.setFieldProperties(newField);
       // Hands the designer field the same keys that were used for the runtime props, so the field
       // and the props refer to the same properties.
       DateRangeField  dateRangeField = (DateRangeField)newField;
           dateRangeField.setStartDateFieldKey(startDateFieldKey);
           dateRangeField.setStartDateFieldName(startDateFieldName);

           dateRangeField.setEndDateFieldKey(endDateFieldKey);
           dateRangeField.setEndDateFieldName(endDateFieldName);

           dateRangeField.setRegionType(regionType);
           dateRangeField.setEmptyText(emptyText);
           dateRangeField.setDefValue(defValue);
    }

}
