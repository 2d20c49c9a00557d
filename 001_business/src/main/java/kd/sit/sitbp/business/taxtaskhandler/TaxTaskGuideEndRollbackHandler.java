/*
 * Undo of the end step, sharing the end fields; the status comes from the given record.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 撤销结束
 */
public class TaxTaskGuideEndRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideEndRollbackHandler INSTANCE = new TaxTaskGuideEndRollbackHandler();

    private TaxTaskGuideEndRollbackHandler() {
        super("endoprecord", "endstatus");
    }
}
