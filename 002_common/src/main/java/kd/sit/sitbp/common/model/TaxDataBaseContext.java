/*
 * Holds the state of one tax-data operation. It keeps serializable settings (operateKey, appId,
 * taxPeriod, payDate), and per data key it keeps a business unit, a business message and temporary
 * parameters. The three per-batch maps are transient and @JsonIgnore, so Java serialization and
 * Jackson both drop them. Every reader null-checks them and every writer creates them lazily, so a
 * deserialized context still works. Messages are merged per key by highest status and read back by
 * isBizFail and toMap. clearBizData drops all three maps so the next batch starts empty.
 */
package kd.sit.sitbp.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.common.api.BizMessage;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.enums.ResultStatusEnum;

/**
 * 个税数据处理上下文：按数据批次（dataKey）保存业务单元及其业务消息
 *
 * @param <T> 业务单元
 */
public abstract class TaxDataBaseContext<T> implements Serializable {

    private static final long serialVersionUID = -5249937046018455417L;

    private static final Log LOGGER = LogFactory.getLog(TaxDataBaseContext.class);

    /**
     * 操作实例标识
     */
    private String operateKey;

    /**
     * 应用编码，作为个税数据实体标识的前缀（如 itc_taxdata）
     */
    private String appId;

    /**
     * 纳税期间
     */
    private TaxPeriodEntity taxPeriod;

    /**
     * 发放日期，无纳税期间时据此确定年月
     */
    private Date payDate;

    /**
     * 数据批次 - 业务单元
     */
    @JsonIgnore
    private transient Map<String, T> bizData;

    /**
     * 数据批次 - 业务消息
     */
    @JsonIgnore
    private transient Map<String, DefaultBizMessage> bizMsg;

    /**
     * 本批次的临时参数
     */
    @JsonIgnore
    private transient Map<String, Object> tempParam;

    /**
     * 结果数据
     */
    public abstract Object resultData();

    /**
     * 整体结果：status 取各数据批次消息的最大状态（无消息为 INFO），success 为 status 低于 ERROR，
     * withData 时 data 为 {@link #resultData()}
     */
    public Map<String, Object> toMap(boolean withData) {
        // Because the loop starts from INFO, a context with no messages, or with only null
        // messages, reports INFO and success true.
        int status = ResultStatusEnum.INFO.getCode();
        if (bizMsg != null) {
            for (DefaultBizMessage message : bizMsg.values()) {
                // Null entries are skipped and the highest status is kept. One ERROR batch among
                // several INFO batches makes status the ERROR code and success false.
                if (message != null && message.getStatus() > status) {
                    status = message.getStatus();
                }
            }
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        // Any status at or above the ERROR code counts as failure.
        result.put("success", status < ResultStatusEnum.ERROR.getCode());
        result.put("status", status);
        if (withData) {
            result.put("data", resultData());
        }
        return result;
    }

    public Map<String, T> bizData() {
        return bizData;
    }

    /**
     * size only matters on the first call, and later calls return the existing map. The
     * LinkedHashMap iterates data keys in insertion order.
     */
    public Map<String, T> computeBizDataIfAbsent(int size) {
        if (bizData == null) {
            bizData = Maps.newLinkedHashMapWithExpectedSize(size);
        }
        return bizData;
    }

    public T bizDataOf(String dataKey) {
        return bizData == null ? null : bizData.get(dataKey);
    }

    public Map<String, DefaultBizMessage> computeBizMsgIfAbsent(int size) {
        if (bizMsg == null) {
            bizMsg = Maps.newHashMapWithExpectedSize(size);
        }
        return bizMsg;
    }

    public BizMessage bizMessage(String dataKey) {
        return bizMsg == null ? null : bizMsg.get(dataKey);
    }

    /**
     * 数据批次的消息达到 ERROR 级别即为失败
     */
    public boolean isBizFail(String dataKey) {
        // A missing map and a key with no message both give null here, and both count as not
        // failed.
        BizMessage message = bizMessage(dataKey);
        return message != null && message.getStatus() >= ResultStatusEnum.ERROR.getCode();
    }

    /**
     * 记录数据批次的消息，已有消息时保留状态较高者
     */
    public void doBizFailByDataKey(BizMessage message, String dataKey) {
        // 16 is only the initial capacity when no map exists yet. bizFailByDataKeys creates the
        // map first, sized to its key count.
        Map<String, DefaultBizMessage> msgMap = computeBizMsgIfAbsent(16);
        DefaultBizMessage old = msgMap.get(dataKey);
        // message must be non-null. On an equal status the existing entry stays, so the first
        // message at a level wins and a lower status never replaces a higher one.
        if (old == null || message.getStatus() > old.getStatus()) {
            msgMap.put(dataKey, DefaultBizMessage.from(message));
        }
    }

    public void bizFailByDataKeys(BizMessage message, Collection<String> dataKeys) {
        // This pre-sizes the map to the number of keys before the loop. A null collection throws
        // NullPointerException here.
        computeBizMsgIfAbsent(dataKeys.size());
        for (String dataKey : dataKeys) {
            doBizFailByDataKey(message, dataKey);
        }
    }

    @SuppressWarnings("unchecked")
    public <V> V getTempParam(String key) {
        // The cast is unchecked here. A wrong V fails with ClassCastException where the caller
        // assigns the result.
        return tempParam == null ? null : (V) tempParam.get(key);
    }

    public void putTempParam(String key, Object value) {
        if (tempParam == null) {
            tempParam = Maps.newHashMapWithExpectedSize(8);
        }
        tempParam.put(key, value);
    }

    /**
     * 清除本批次的业务单元、消息和临时参数
     */
    public void clearBizData() {
        // Maps handed out earlier by bizData or computeBizMsgIfAbsent still hold their entries,
        // because the fields are nulled rather than cleared.
        bizData = null;
        bizMsg = null;
        tempParam = null;
    }

    public void logInfo(String message) {
        LOGGER.info("[" + operateKey + "] " + message);
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public TaxPeriodEntity getTaxPeriod() {
        return taxPeriod;
    }

    public void setTaxPeriod(TaxPeriodEntity taxPeriod) {
        this.taxPeriod = taxPeriod;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }
}
