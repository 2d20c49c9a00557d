/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.Features: the on/off features of a field kept as bits of one long (getValue). */
package kd.bos.entity;

import java.io.Serializable;

public class Features implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final long COPYABLE = 1L;
    public static final long MULTI_FILLABLE = 1L << 1;
    public static final long IMPORTABLE = 1L << 2;
    public static final long EXPORTABLE = 1L << 3;
    public static final long SERIES_NEW_TOTE = 1L << 4;
    public static final long BULK_EDITABLE = 1L << 5;
    public static final long CONVERT_TOTE = 1L << 6;
    public static final long ALLOW_VOUCHER = 1L << 7;
    public static final long F7_BATCH_FILL = 1L << 8;

    private long value;

    public long getValue() {
        return value;
    }

    private void set(long bit, boolean on) {
        value = on ? value | bit : value & ~bit;
    }

    public void setCopyable(boolean on) {
        set(COPYABLE, on);
    }

    public void setMultiFillable(boolean on) {
        set(MULTI_FILLABLE, on);
    }

    public void setImportable(boolean on) {
        set(IMPORTABLE, on);
    }

    public void setExportable(boolean on) {
        set(EXPORTABLE, on);
    }

    public void setSeriesNewTote(boolean on) {
        set(SERIES_NEW_TOTE, on);
    }

    public void setBulkEditable(boolean on) {
        set(BULK_EDITABLE, on);
    }

    public void setConvertTote(boolean on) {
        set(CONVERT_TOTE, on);
    }

    public void setAllowvoucher(boolean on) {
        set(ALLOW_VOUCHER, on);
    }

    public void setF7BatchFill(boolean on) {
        set(F7_BATCH_FILL, on);
    }
}
