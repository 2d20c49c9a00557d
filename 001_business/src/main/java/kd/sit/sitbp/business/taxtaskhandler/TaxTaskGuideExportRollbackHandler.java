/*
 * Export undo covering only the export pair, so the lock record and status stay as they were.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 撤销引出状态（锁定不变）
 */
public class TaxTaskGuideExportRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideExportRollbackHandler INSTANCE = new TaxTaskGuideExportRollbackHandler();

    private TaxTaskGuideExportRollbackHandler() {
        super("exportoprecord", "exportstatus");
    }
}
