/*
 * Confirm step handler whose record and status fields are confirmoprecord and confirmstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 确认结果
 */
public class TaxTaskGuideConfirmHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideConfirmHandler INSTANCE = new TaxTaskGuideConfirmHandler();

    private TaxTaskGuideConfirmHandler() {
        super("confirmoprecord", "confirmstatus");
    }
}
