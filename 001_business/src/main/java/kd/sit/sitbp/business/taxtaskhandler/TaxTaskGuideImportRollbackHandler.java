/*
 * Undo of import, sharing the import fields, so the given record's result sets importstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

/**
 * 删除税局数据
 */
public class TaxTaskGuideImportRollbackHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideImportRollbackHandler INSTANCE = new TaxTaskGuideImportRollbackHandler();

    private TaxTaskGuideImportRollbackHandler() {
        super("importoprecord", "importstatus");
    }
}
