/*
 * Export handler with two field pairs, so one call sets both the export and the lock record and
 * status.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 引出申报表并锁定：同时记录引出与锁定
 */
public class TaxTaskGuideExportHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideExportHandler INSTANCE = new TaxTaskGuideExportHandler();

    private TaxTaskGuideExportHandler() {
        super("exportoprecord", "exportstatus", "lockoprecord", "lockstatus");
    }
}
