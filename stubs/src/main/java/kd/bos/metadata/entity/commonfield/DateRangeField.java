/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.DateRangeField: a design-time date range field naming its start and end date fields. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.DateTimeProp;

public class DateRangeField extends Field<DateTimeProp> {
    private String startDateFieldKey;
    private String startDateFieldName;
    private String endDateFieldKey;
    private String endDateFieldName;
    private int regionType;
    private LocaleString emptyText;

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public void setStartDateFieldName(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    public void setEndDateFieldName(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }
}
