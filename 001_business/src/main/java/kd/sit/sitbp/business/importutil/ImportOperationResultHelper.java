/*
 * Turns a failed import operation result into per-row error messages. Each error is matched to a
 * spreadsheet row through the primary-key-to-row map, and its text is appended to that row's list
 * in the caller's map. If the result has no detailed errors but carries a summary message outside
 * the two excluded texts, that message replaces every row's errors and is thrown as a business
 * exception.
 */
package kd.sit.sitbp.business.importutil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 引入操作结果帮助类
 */
public class ImportOperationResultHelper {

    private static final Log log = LogFactory.getLog(ImportOperationResultHelper.class);

    private ImportOperationResultHelper() {
    }


    /**
     * 处理 引入操作返回的结果
     */
    public static void dealOperationResult(OperationResult operationResult, Map<Long, Integer> pkIdAndRowNumMap,
                                           Map<Integer, List<String>> rowNumAndErrInfoMap) {
        // Holds at most the single summary message before it is joined into the exception text.
        Set<String> errorMsgs = new HashSet<>(16);
        if (!operationResult.isSuccess()) {

            //1.获取所有错误或校验信息，按行号收集错误信息
            List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();

            for (IOperateInfo operateInfo : operateInfos) {
                // The key is parsed through its string form, so a null or non-numeric key throws
                // NumberFormatException.
                long pkId = Long.parseLong(String.valueOf(operateInfo.getPkValue()));

                Integer rowNum = pkIdAndRowNumMap.get(pkId);

                // Errors whose key has no mapped row are dropped silently.
                if (rowNum != null) {
                    // Several errors for the same row accumulate in one list, created on first
                    // use.
                    List<String> errMsgInfo = rowNumAndErrInfoMap.computeIfAbsent(rowNum, key -> new ArrayList<>(10));
                    errMsgInfo.add(operateInfo.getMessage());
                }
            }


            // The summary message is used only when there are no detailed infos and it contains
            // neither the cancel text nor the validate-data text from the enum; otherwise the
            // method returns normally.
            String msg = operationResult.getMessage();
            /**
             * 若没有明细错误信息，但操作结果的错误信息不为空
             * 则将该错误信息写入所有行，并抛出异常
             */
            if (CollectionUtils.isEmpty(operateInfos) && StringUtils.isNotEmpty(msg)
                    && !msg.contains(SInsuranceInfoEnum.COMMON_IMPORT_CANCEL_OP.getErrInfo())
                    && !msg.contains(SInsuranceInfoEnum.COMMON_IMPORT_VALIDATE_DATA_ERR.getErrInfo())) {

                log.error("ImportOperationResultHelper.dealOperationResult: import operation error, info is : {}",
                        msg);

                // 用该错误信息覆盖每一行的错误信息
                for (Integer rowNum : pkIdAndRowNumMap.values()) {
                    List<String> errMsgInfo = rowNumAndErrInfoMap.computeIfAbsent(rowNum, key -> new ArrayList<>(10));
                    // Any earlier messages for the row are discarded, so every mapped row ends
                    // with exactly this one message.
                    errMsgInfo.clear();
                    errMsgInfo.add(msg);
                }

                errorMsgs.add(msg);
                // By the time this throws, the caller's row map already holds the message for
                // every row.
                throw new KDBizException(StringUtils.join(errorMsgs.toArray(), ";"));

            }

        }
    }
}
