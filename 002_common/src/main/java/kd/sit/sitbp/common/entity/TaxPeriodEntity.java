/*
 * A serializable tax period with start and end dates. It can be built from a tax period data
 * object and can report its year and month.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * 纳税期间
 */
public class TaxPeriodEntity implements Serializable {

    private static final long serialVersionUID = 5384920467402913127L;

    private Date startDate;

    private Date endDate;

    public TaxPeriodEntity() {
    }

    /**
     * @param taxPeriod 个税任务的纳税期间（taxperiod）
     */
    public TaxPeriodEntity(DynamicObject taxPeriod) {
        // Reads the startdate and enddate fields of the given object. A null argument throws
        // NullPointerException.
        this.startDate = taxPeriod.getDate("startdate");
        this.endDate = taxPeriod.getDate("enddate");
    }

    /**
     * 期间所属年月 yyyyMM，取开始日期；无开始日期时为 0
     */
    public int yearMonth() {
        // Delegates to SitDateUtil with the start date only; the end date plays no part.
        return SitDateUtil.toYearMonth(startDate);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
