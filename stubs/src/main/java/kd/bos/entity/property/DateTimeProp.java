/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.DateTimeProp: a date-time field (value a java.util.Date). */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateTimeProp extends DynamicSimpleProperty {
    private Date minDate;
    private Date maxDate;
    private int regionType;
    private boolean useRegion;
    private String relateOrg;
    private int timeZoneTransType;
    private String relateDateTimeRange;

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public void setRelateDateTimeRange(String relateDateTimeRange) {
        this.relateDateTimeRange = relateDateTimeRange;
    }

    @Override
    public Class<?> getPropertyType() {
        return Date.class;
    }
}
