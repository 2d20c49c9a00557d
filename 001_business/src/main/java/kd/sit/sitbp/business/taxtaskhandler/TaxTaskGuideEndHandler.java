/*
 * End step handler whose record and status fields are endoprecord and endstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 结束
 */
public class TaxTaskGuideEndHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideEndHandler INSTANCE = new TaxTaskGuideEndHandler();

    private TaxTaskGuideEndHandler() {
        super("endoprecord", "endstatus");
    }
}
