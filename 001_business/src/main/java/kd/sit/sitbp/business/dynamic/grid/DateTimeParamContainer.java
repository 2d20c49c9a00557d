/*
 * Carries the settings of a date-time grid column and copies them onto two targets: a DateTimeProp
 * that is registered as a simple property of an EntityType, and a DateTimeField for the
 * design-time metadata. The overrides build each target (createProp, createField), register the
 * property (doRegisterProp) and fill it (setPropProperty, setFieldProperties), and each fill calls
 * the superclass version first. The minimum and maximum are held as strings. The field receives
 * them unchanged, while the property receives them parsed with dateFormat.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;

import org.apache.commons.lang.StringUtils;

/**
 * 日期时间参数容器
 */
public class DateTimeParamContainer extends FieldParamContainer {

    private static final long serialVersionUID = 5113458709102341366L;

    /** 最小日期 yyyy-MM-dd HH:mm:ss */
    private String minDate;

    /** 最大日期 yyyy-MM-dd HH:mm:ss */
    private String maxDate;

    /**
     * Passed unchanged to both the property and the field, and is 0 unless set.
     */
    private int timeZoneTransType = 0;

    private String relateOrg;

    /**
     * 日期类型
     */
    private int regionType = 2;

    /**
     * Returned by the overridden getDefValue and copied onto the field in setFieldProperties;
     * setPropProperty does not apply it to the property.
     */
    private String defValue;

    /** 预设值 */
    private DefValueDesign defValueDesign;

    /** 使用区域时间 */
    private boolean useRegion;

    /**
     * Used only to parse minDate and maxDate for the property. Replacing it through setDateFormat
     * changes that parsing but not the strings the field receives.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** 空值文本 */
    private LocaleString emptyText;

    /** 隐私内容 */
    private int privacyType;

    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public String getRelateOrg() {
        return relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    public DefValueDesign getDefValueDesign() {
        return defValueDesign;
    }

    public void setDefValueDesign(DefValueDesign defValueDesign) {
        this.defValueDesign = defValueDesign;
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    @SuppressWarnings("unchecked")
    @Override
    <T extends DynamicProperty> T createProp() {
        // Unchecked cast: the caller's T must accept a DateTimeProp, or the assignment at the call
        // site fails with a ClassCastException.
        return (T) new DateTimeProp();
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        // Registers the property as a simple property of the entity type; a prop that is not a
        // DynamicSimpleProperty fails the cast.
        entityType.registerSimpleProperty((DynamicSimpleProperty) prop);
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        super.setPropProperty(prop);

        DateTimeProp dateTimeProp = (DateTimeProp) prop;

        // A null or empty bound is skipped, which leaves the property's own value for that bound
        // untouched.
        if (StringUtils.isNotEmpty(minDate)) {

            try {
                // A string that does not match the dateFormat pattern throws ParseException, which
                // is swallowed. The property then silently gets no minimum, while the field still
                // receives the raw string.
                dateTimeProp.setMinDate(dateFormat.parse(minDate));
            } catch (ParseException e) {
                // ignore
            }

        }

        if (StringUtils.isNotEmpty(maxDate)) {

            try {
                // Same handling as the minimum: an unparsable maximum is dropped for the property
                // only.
                dateTimeProp.setMaxDate(dateFormat.parse(maxDate));
            } catch (ParseException e) {
                // ignore
            }

        }

        // privacyType, emptyText, defValueDesign and defValue are not set on the property; they
        // reach only the field below.
        dateTimeProp.setRegionType(regionType);
        dateTimeProp.setUseRegion(useRegion);
        dateTimeProp.setRelateOrg(relateOrg);
        dateTimeProp.setTimeZoneTransType(timeZoneTransType);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new DateTimeField();
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        // The field receives the bounds as raw strings without parsing, so a value the property
        // rejected still appears here.
        super.setFieldProperties(field);
        DateTimeField dateTimeField = (DateTimeField) field;
        dateTimeField.setMinDate(minDate);
        dateTimeField.setMaxDate(maxDate);
        dateTimeField.setRegionType(regionType);
        dateTimeField.setPrivacyType(privacyType);
        dateTimeField.setTimeZoneTransType(timeZoneTransType);
        dateTimeField.setRelateOrg(relateOrg);
        dateTimeField.setDefValueDesign(defValueDesign);
        dateTimeField.setUseRegion(useRegion);
        dateTimeField.setEmptyText(emptyText);
        dateTimeField.setDefValue(defValue);
    }

}
