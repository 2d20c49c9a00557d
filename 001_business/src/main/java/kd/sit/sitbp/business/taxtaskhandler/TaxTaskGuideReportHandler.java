/*
 * Report step handler whose record and status fields are reportoprecord and reportstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 标记申报
 */
public class TaxTaskGuideReportHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideReportHandler INSTANCE = new TaxTaskGuideReportHandler();

    private TaxTaskGuideReportHandler() {
        super("reportoprecord", "reportstatus");
    }
}
