/*
 * Undo of feedback, sharing the feedback fields, so the given record's result sets feedbackstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 撤销推送算薪
 */
public class TaxTaskGuideFeedbackRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideFeedbackRollbackHandler INSTANCE = new TaxTaskGuideFeedbackRollbackHandler();

    private TaxTaskGuideFeedbackRollbackHandler() {
        super("feedbackoprecord", "feedbackstatus");
    }
}
