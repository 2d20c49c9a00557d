/*
 * Maps tax-data business status codes to localized labels and works out a record's status from its
 * operation records. Codes are two-digit strings compared as strings, so declaration order matches
 * string order. The helpers fromCode, statusAfterLock, statusAfterUnLock, isLocked and the
 * comparison methods all depend on that. getStatusEnum(DynamicObject) reads the op-record flags
 * and picks the furthest stage reached. rollbackStatusFromRawData restores op records from raw
 * snapshots and then recomputes bizstatus by the same path.
 */
package kd.sit.sitbp.business.enums;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.sit.sitbp.common.model.SITI18NParam;

/**
 * 需按顺序排列，后续方法依赖这个
 */
public enum TaxDataBizStatusEnum {
    /**
     * Every code has two digits, so string comparison works as numeric ordering; a one-digit code
     * such as "5" would sort after "40", because '5' is greater than '4'.
     */
    DO_DEL("03", new SITI18NParam("删除", "TaxDataBizStatus_03", "sit-itc-common")),
    TO_DEL("05", new SITI18NParam("退回", "TaxDataBizStatus_05", "sit-itc-common")),
    NEW("10", new SITI18NParam("新增", "TaxDataBizStatus_10", "sit-itc-common")),
    BACK("11", new SITI18NParam("退回", "TaxDataBizStatus_11", "sit-itc-common")),
    UPDATE("12", new SITI18NParam("新增", "TaxDataBizStatus_12", "sit-itc-common")),
    TO_NEW("13", new SITI18NParam("新增", "TaxDataBizStatus_13", "sit-itc-common")),
    REFER("15", new SITI18NParam("引入算薪数据", "TaxDataBizStatus_15", "sit-itc-common")),
    EXPORT("20", new SITI18NParam("引出申报表", "TaxDataBizStatus_20", "sit-itc-common")),
    LOCK("25", new SITI18NParam("锁定", "TaxDataBizStatus_25", "sit-itc-common")),
    EXPORT_LOCK("30", new SITI18NParam("引出申报表并锁定", "TaxDataBizStatus_30", "sit-itc-common")),
    IMPORT("40", new SITI18NParam("引入税局结果", "TaxDataBizStatus_40", "sit-itc-common")),
    FEEDBACK("50", new SITI18NParam("推回算薪", "TaxDataBizStatus_50", "sit-itc-common")),
    DECLARE("60", new SITI18NParam("已申报", "TaxDataBizStatus_60", "sit-itc-common")),
    CONFIRM("70", new SITI18NParam("已确认", "TaxDataBizStatus_70", "sit-itc-common")),
    END("90", new SITI18NParam("已结束", "TaxDataBizStatus_90", "sit-itc-common"));

    /**
     * The value stored in bizstatus; every ordering check compares it as a String.
     */
    private final String code;
    private final SITI18NParam i18nParam;

    TaxDataBizStatusEnum(String code, SITI18NParam i18nParam) {
        this.code = code;
        this.i18nParam = i18nParam;
    }

    public String getCode() {
        return code;
    }
    
    public SITI18NParam getI18nParam() {
        return i18nParam;
    }
    
    public String getI18nParamString() {
        return this.i18nParam.loadKDString();
    }
    
    /**
     * Scans all constants; a null or unknown code returns NEW's label instead of null, since
     * equals(null) is false.
     */
    public static String getI18nNameByCode(String code) {
        for (TaxDataBizStatusEnum statusEnum : TaxDataBizStatusEnum.values()) {
            if (statusEnum.code.equals(code)) {
                return statusEnum.i18nParam.loadKDString();
            }
        }

        return NEW.i18nParam.loadKDString();
    }

    /**
     * When refoprecord has no op type, the refer flag falls back to the stored bizstatus: any code
     * at or above "15" counts, so "20" gives true and "12" or empty gives false. The other seven
     * flags come from their op records, and the boolean overload decides which one wins.
     */
    public static TaxDataBizStatusEnum getStatusEnum(DynamicObject taxData) {
        boolean refer;
        String refOpType = taxData.getString("refoprecord.optype");
        if (StringUtils.isEmpty(refOpType)) {
            refer = REFER.isLessEqThan(taxData.getString("bizstatus"));
        } else {
            refer = TaxTaskGuideOpEnum.isYes(refOpType);
        }
        return getStatusEnum(
                refer,
                TaxTaskGuideOpEnum.isYes(taxData.getString("exportoprecord.optype")),
                TaxTaskGuideOpEnum.isYes(taxData.getString("lockoprecord.optype")),
                TaxTaskGuideOpEnum.isYes(taxData.getString("importoprecord.optype")),
                TaxTaskGuideOpEnum.isYes(taxData.getString("feedbackoprecord.optype")),
                TaxTaskGuideOpEnum.isYes(taxData.getString("reportoprecord.optype")),
                TaxTaskGuideOpEnum.isYes(taxData.getString("confirmoprecord.optype")),
                TaxTaskGuideOpEnum.isYes(taxData.getString("endoprecord.optype")));
    }

    /**
     * @deprecated use {@link #getStatusEnum(boolean refStatus, boolean exportStatus, boolean lockStatus,
     *             boolean importStatus, boolean feedbackStatus, boolean reportStatus, boolean confirmStatus,
     *             boolean endStatus)} instead
     */
    @Deprecated
    public static TaxDataBizStatusEnum getStatusEnum(boolean exportStatus, boolean lockStatus, boolean importStatus,
            boolean feedbackStatus, boolean reportStatus, boolean confirmStatus, boolean endStatus) {
        // Forces refStatus to true, so when every other flag is false this overload yields REFER
        // and never BACK.
        return getStatusEnum(
                true,
                exportStatus,
                lockStatus,
                importStatus,
                feedbackStatus,
                reportStatus,
                confirmStatus,
                endStatus);
    }

    /**
     * rawDataList must hold at least one element; iterator.next() on an empty list throws
     * NoSuchElementException. The first snapshot's op records are copied as a baseline.
     */
    public static void rollbackStatusFromRawData(DynamicObject taxData, List<DynamicObject> rawDataList) {
        Iterator<DynamicObject> iterator = rawDataList.iterator();
        DynamicObject rawData = iterator.next();

        taxData.set("refoprecord", rawData.get("refoprecord"));
        taxData.set("exportoprecord", rawData.get("exportoprecord"));
        taxData.set("lockoprecord", rawData.get("lockoprecord"));
        taxData.set("importoprecord", rawData.get("importoprecord"));
        taxData.set("feedbackoprecord", rawData.get("feedbackoprecord"));
        taxData.set("reportoprecord", rawData.get("reportoprecord"));
        taxData.set("confirmoprecord", rawData.get("confirmoprecord"));
        taxData.set("endoprecord", rawData.get("endoprecord"));

        // A later snapshot overwrites a record whenever its op type is not yes, so a record ends
        // up yes only if every snapshot has it yes. For example, snapshots yes, no, yes for export
        // leave the "no" record in place.
        while (iterator.hasNext()) {
            DynamicObject rd = iterator.next();

            if (!TaxTaskGuideOpEnum.isYes(rd.getString("refoprecord.optype"))) {
                taxData.set("refoprecord", rd.get("refoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("exportoprecord.optype"))) {
                taxData.set("exportoprecord", rd.get("exportoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("lockoprecord.optype"))) {
                taxData.set("lockoprecord", rd.get("lockoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("importoprecord.optype"))) {
                taxData.set("importoprecord", rd.get("importoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("feedbackoprecord.optype"))) {
                taxData.set("feedbackoprecord", rd.get("feedbackoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("reportoprecord.optype"))) {
                taxData.set("reportoprecord", rd.get("reportoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("confirmoprecord.optype"))) {
                taxData.set("confirmoprecord", rd.get("confirmoprecord"));
            }
            if (!TaxTaskGuideOpEnum.isYes(rd.getString("endoprecord.optype"))) {
                taxData.set("endoprecord", rd.get("endoprecord"));
            }
        }

        // Must run after all records are restored, because getStatusEnum(DynamicObject) reads the
        // op types just set on taxData.
        taxData.set("bizstatus", TaxDataBizStatusEnum.getStatusEnum(taxData).getCode());
    }

    /**
     * The first true flag from the latest stage downward wins. FEEDBACK needs importStatus too;
     * feedback alone falls through to the lock/export checks. Example: lock and export true with
     * the rest false gives EXPORT_LOCK, and all false gives BACK.
     */
    public static TaxDataBizStatusEnum getStatusEnum(
            boolean refStatus,
            boolean exportStatus,
            boolean lockStatus,
            boolean importStatus,
            boolean feedbackStatus,
            boolean reportStatus,
            boolean confirmStatus,
            boolean endStatus) {
        TaxDataBizStatusEnum bizStatus;

        if (endStatus) {
            bizStatus = END;
        } else if (confirmStatus) {
            bizStatus = CONFIRM;
        } else if (reportStatus) {
            bizStatus = DECLARE;
        } else if (feedbackStatus && importStatus) {
            bizStatus = FEEDBACK;
        } else if (importStatus) {
            bizStatus = IMPORT;
        } else if (lockStatus && exportStatus) {
            bizStatus = EXPORT_LOCK;
        } else if (lockStatus) {
            bizStatus = LOCK;
        } else if (exportStatus) {
            bizStatus = EXPORT;
        } else if (refStatus) {
            bizStatus = REFER;
        } else {
            bizStatus = BACK;
        }
        return bizStatus;
    }

    /**
     * "20" becomes EXPORT_LOCK; empty, anything below "20" such as "15", or "25" becomes LOCK.
     * Higher codes such as "40" go through fromCode and come back as IMPORT, unchanged.
     */
    public static TaxDataBizStatusEnum statusAfterLock(String originalStatus) {
        if (EXPORT.getCode().equals(originalStatus)) {
            return EXPORT_LOCK;
        } else if (StringUtils.isEmpty(originalStatus)
                || EXPORT.getCode().compareTo(originalStatus) > 0
                || LOCK.getCode().equals(originalStatus)) {
            return LOCK;
        }
        return fromCode(originalStatus);
    }

    /**
     * Any code at or above "30" becomes EXPORT, including "40" or "90". "25" is below "30", so it
     * reaches the second branch and becomes REFER. Lower codes such as "15" pass through fromCode
     * unchanged.
     */
    public static TaxDataBizStatusEnum statusAfterUnLock(String originalStatus) {
        if (StringUtils.isNotEmpty(originalStatus) && EXPORT_LOCK.getCode().compareTo(originalStatus) <= 0) {
            return EXPORT;
        } else if (LOCK.getCode().equals(originalStatus)) {
            return REFER;
        } else {
            return fromCode(originalStatus);
        }
    }

    /**
     * Walks constants in ascending code order and returns the exact match, or else the last
     * constant below the code. "14" returns TO_NEW ("13"); "01" returns NEW because "03" already
     * exceeds it while res still holds NEW; "99" returns END after the loop.
     */
    public static TaxDataBizStatusEnum fromCode(String status) {
        TaxDataBizStatusEnum res = NEW;
        if (StringUtils.isEmpty(status)) {
            return res;
        }

        for (TaxDataBizStatusEnum val : TaxDataBizStatusEnum.values()) {
            if (val.getCode().compareTo(status) == 0) {
                return val;
            }

            if (val.getCode().compareTo(status) > 0) {
                return res;
            }
            res = val;
        }

        return res;
    }

    /**
     * Every code at or above "25" counts as locked, including "30", "40" and "90". null gives
     * false, and so does "", since "25" compares greater than the empty string.
     */
    public static boolean isLocked(String status) {
        return (status != null && LOCK.getCode().compareTo(status) <= 0);
    }

    /**
     * An empty or null code makes the less-than checks false and the greater-than checks true, so
     * a missing status ranks below every constant.
     */
    public boolean isLessThan(String code) {
        if (StringUtils.isEmpty(code)) {
            return false;
        }

        return getCode().compareTo(code) < 0;
    }

    /**
     * Used by getStatusEnum(DynamicObject) as REFER.isLessEqThan(bizstatus): it is true when the
     * stored code is "15" or later.
     */
    public boolean isLessEqThan(String code) {
        if (StringUtils.isEmpty(code)) {
            return false;
        }

        return getCode().compareTo(code) <= 0;
    }

    /**
     * Empty input returns true, matching isLessThan's treatment of a missing status as lowest.
     */
    public boolean isGreaterThan(String code) {
        if (StringUtils.isEmpty(code)) {
            return true;
        }

        return getCode().compareTo(code) > 0;
    }

    /**
     * Same as isGreaterThan except that an equal code also returns true; "25" compared with LOCK
     * gives true.
     */
    public boolean isGreaterEqThan(String code) {
        if (StringUtils.isEmpty(code)) {
            return true;
        }

        return getCode().compareTo(code) >= 0;
    }
}
