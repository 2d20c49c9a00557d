/*
 * Undo of report, sharing the report fields, so the given record's result sets reportstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 撤销标记申报
 */
public class TaxTaskGuideReportRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideReportRollbackHandler INSTANCE = new TaxTaskGuideReportRollbackHandler();

    private TaxTaskGuideReportRollbackHandler() {
        super("reportoprecord", "reportstatus");
    }
}
