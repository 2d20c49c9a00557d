/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.DateTimeField: a design-time date-time field (min/max date text, region, time zone, related org, designed default, empty text, privacy). */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;

public class DateTimeField extends Field<DateTimeProp> {
    private String minDate;
    private String maxDate;
    private int regionType;
    private int privacyType;
    private int timeZoneTransType;
    private String relateOrg;
    private DefValueDesign defValueDesign;
    private boolean useRegion;
    private LocaleString emptyText;

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    public void setDefValueDesign(DefValueDesign defValueDesign) {
        this.defValueDesign = defValueDesign;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }
}
