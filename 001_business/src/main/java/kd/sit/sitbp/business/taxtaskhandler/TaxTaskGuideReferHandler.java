/*
 * Refer step handler whose record and status fields are refoprecord and refertstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 引入算薪数据
 */
public class TaxTaskGuideReferHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideReferHandler INSTANCE = new TaxTaskGuideReferHandler();

    private TaxTaskGuideReferHandler() {
        super("refoprecord", "refertstatus");
    }
}
