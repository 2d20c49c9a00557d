/*
 * Feedback step handler whose record and status fields are feedbackoprecord and feedbackstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 推送算薪
 */
public class TaxTaskGuideFeedbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideFeedbackHandler INSTANCE = new TaxTaskGuideFeedbackHandler();

    private TaxTaskGuideFeedbackHandler() {
        super("feedbackoprecord", "feedbackstatus");
    }
}
