/*
 * Import step handler whose record and status fields are importoprecord and importstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 引入税局结果
 */
public class TaxTaskGuideImportHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideImportHandler INSTANCE = new TaxTaskGuideImportHandler();

    private TaxTaskGuideImportHandler() {
        super("importoprecord", "importstatus");
    }
}
