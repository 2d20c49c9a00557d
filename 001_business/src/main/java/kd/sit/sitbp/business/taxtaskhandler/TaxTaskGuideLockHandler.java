/*
 * Lock step handler whose record and status fields are lockoprecord and lockstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 锁定
 */
public class TaxTaskGuideLockHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideLockHandler INSTANCE = new TaxTaskGuideLockHandler();

    private TaxTaskGuideLockHandler() {
        super("lockoprecord", "lockstatus");
    }
}
