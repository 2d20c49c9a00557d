/*
 * Undo of refer, sharing its fields; the given record's result sets refertstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 退回算薪数据
 */
public class TaxTaskGuideReferRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideReferRollbackHandler INSTANCE = new TaxTaskGuideReferRollbackHandler();

    private TaxTaskGuideReferRollbackHandler() {
        super("refoprecord", "refertstatus");
    }
}
