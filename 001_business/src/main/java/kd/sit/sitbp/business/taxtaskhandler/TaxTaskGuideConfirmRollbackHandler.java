/*
 * Undo of confirm, sharing the confirm fields, so the task record passed in decides the resulting
 * status.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 撤销确认结果
 */
public class TaxTaskGuideConfirmRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideConfirmRollbackHandler INSTANCE = new TaxTaskGuideConfirmRollbackHandler();

    private TaxTaskGuideConfirmRollbackHandler() {
        super("confirmoprecord", "confirmstatus");
    }
}
