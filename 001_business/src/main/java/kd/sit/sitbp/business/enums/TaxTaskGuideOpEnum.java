/*
 * Catalogues the operations of the tax task guide page. Each operation is bound to an operation
 * code, a button key, translatable label and confirmation texts, an enum class whose constants
 * describe outcomes, and an optional handler that does the work. Pages look an operation up by
 * code with of, fetch its texts, and call handle or handleBatch, which pass straight to the
 * handler or do nothing when it has none. The status columns named refertstatus, lockstatus and so
 * on are read from op record results: convertFilter and convertFilters rewrite query filters onto
 * those result paths, and convertStatus copies the results back into the flat fields after
 * loading. initStatus lets every handler initialise its status on a record and then derives
 * bizstatus.
 */
package kd.sit.sitbp.business.enums;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideConfirmHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideConfirmRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideEndHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideEndRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideExportHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideExportRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideFeedbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideFeedbackRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideImportHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideImportRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideLockHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideLockRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideReferHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideReferRollbackHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideReportHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideReportRollbackHandler;
import kd.sit.sitbp.common.api.StatusInfo;
import kd.sit.sitbp.common.api.TaxTaskGuideHandler;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.ConfirmEnum;
import kd.sit.sitbp.common.enums.DeclareResultEnum;
import kd.sit.sitbp.common.enums.EndResultEnum;
import kd.sit.sitbp.common.enums.FeedbackResultEnum;
import kd.sit.sitbp.common.enums.ImportSpecialAdditionalDeductEnum;
import kd.sit.sitbp.common.enums.LockResultEnum;
import kd.sit.sitbp.common.enums.RefResultEnum;
import kd.sit.sitbp.common.enums.RollbackConfirmEnum;
import kd.sit.sitbp.common.enums.RollbackDeclareResultEnum;
import kd.sit.sitbp.common.enums.RollbackEndResultEnum;
import kd.sit.sitbp.common.enums.RollbackExportEnum;
import kd.sit.sitbp.common.enums.RollbackFeedbackResultEnum;
import kd.sit.sitbp.common.enums.RollbackImportResultEnum;
import kd.sit.sitbp.common.enums.RollbackLockResultEnum;
import kd.sit.sitbp.common.enums.RollbackRefResultEnum;
import kd.sit.sitbp.common.enums.RollbackSpecialAdditionalDeductEnum;
import kd.sit.sitbp.common.model.SITI18NParam;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * Constants are built as (code, confirmPage, btnFlag, label, confirmation, result enum, handler),
 * and every constant passes an empty confirmPage. Codes are all distinct, but REFRESH,
 * CUSTOM_REFRESH and CLEAR_CACHE share btn_refresh, so a button key cannot identify one operation.
 * The constants from EXPORT_BY_LIST through ROLLBACK_IMPORT_SAD_BY_TAX_UNIT, plus VIEW_CAL_REPORT,
 * VIEW_DIF_REPORT, EXPORT_DIFFREPORT and SHOW_DREXPORT_RESULT, have no handler. The rawtypes
 * suppression covers the raw Class field and getter.
 */
@SuppressWarnings("rawtypes")
public enum TaxTaskGuideOpEnum {

	// 引入算薪计算结果(标识/结果/错误描述)
	REFER_ALL_SRC_DATA("referallsrcdata", "", "btn_referallsalarydata",
			new SITI18NParam("引入算薪数据", "OpReferAllSrcData", "sit-sitbp-business"),
			new SITI18NParam("将会把薪资数据引入到个税任务中，确认继续？", "OpReferAllSrcDataConfirm", "sit-sitbp-business"),
			RefResultEnum.class, TaxTaskGuideReferHandler.INSTANCE),
	// 查看算薪报表(不处理)，查看人员算薪数据
	VIEW_CAL_REPORT("viewcalreport", "", "btn_viewcalreport", null, null, null, null),
	// 引入算薪计算结果(标识/结果/错误描述)
	REFER_SPECIAL_SRC_DATA("referspecialsrcdata", "", "btn_referspecialsalarydata",
			new SITI18NParam("引入算薪数据", "OpReferSpecialSrcData", "sit-sitbp-business"),
			new SITI18NParam("将会把薪资数据引入到个税任务中，确认继续？", "OpReferSpecialSrcDataConfirm", "sit-sitbp-business"),
			RefResultEnum.class, TaxTaskGuideReferHandler.INSTANCE),
	// 撤回引入结果(标识/结果/错误描述)
	ROLLBACK_REFER_SRC_DATA_BY_PERSON("rollbackrefersrcdata", "", "btn_rollbackrefersalarydatabyperson",
			new SITI18NParam("退回算薪数据", "OpRollbackReferSrcData", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据退回算薪，确认继续？", "OpRollbackReferSrcDataConfirm", "sit-sitbp-business"),
			RollbackRefResultEnum.class, TaxTaskGuideReferRollbackHandler.INSTANCE),
	// 撤回引入结果(标识/结果/错误描述)
	ROLLBACK_REFER_SRC_DATA_BY_TASK("rollbackrefersrcdatabytask", "", "btn_rollbackrefersalarydatabytask",
			new SITI18NParam("退回算薪数据", "OpRollbackReferSrcData", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据退回算薪，确认继续？", "OpRollbackReferSrcDataConfirm", "sit-sitbp-business"),
			RollbackRefResultEnum.class, TaxTaskGuideReferRollbackHandler.INSTANCE),
	// 引出申报表并锁定(标识/结果/错误描述)
	EXPORT_REPORT("exportreport", "", "btn_exportreport",
			new SITI18NParam("引出申报表并锁定", "OpExportReport", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据引出到个税申报表中并锁定，确认继续？", "OpExportReportConfirm", "sit-sitbp-business"),
			RollbackRefResultEnum.class, TaxTaskGuideExportHandler.INSTANCE),
	// 撤销引出状态(标识/结果/错误描述)
	ROLLBACK_EXPORT_REPORT("rollbackexportreport", "", "btn_rollbackexportreport",
			new SITI18NParam("撤销引出状态", "OpRollbackExportReport", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据标记为未引出申报表状态，确认继续？", "OpRollbackExportReportConfirm", "sit-sitbp-business"),
			RollbackExportEnum.class, TaxTaskGuideExportRollbackHandler.INSTANCE),
	// 设置锁定状态(标识/结果/错误描述)
	LOCK("lock", "", "btn_lock",
			new SITI18NParam("锁定", "OpLock", "sit-sitbp-business"),
			new SITI18NParam("点击确定将会把所选个税数据标记为锁定状态，是否继续？", "OpLockConfirm", "sit-sitbp-business"),
			LockResultEnum.class, TaxTaskGuideLockHandler.INSTANCE),
	// 撤销锁定(标识/结果/错误描述)
	ROLLBACK_LOCK_BY_TASK("rollbacklockbytask", "", "btn_rollbacklockbytask",
			new SITI18NParam("撤销锁定", "OpRollbackLock", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据标记为未锁定状态，确认继续？", "OpRollbackLockConfirm", "sit-sitbp-business"),
			RollbackLockResultEnum.class, TaxTaskGuideLockRollbackHandler.INSTANCE),
	// 撤销锁定(标识/结果/错误描述)
	ROLLBACK_LOCK_BY_PERSON("rollbacklock", "", "btn_rollbacklockbyperson",
			new SITI18NParam("撤销锁定", "OpRollbackLock", "sit-sitbp-business"),
			new SITI18NParam("将会把人员在{0}的所有个税数据标记为未锁定，确认继续？", "OpRollbackLockConfirm_1", "sit-sitbp-business"),
			RollbackLockResultEnum.class, TaxTaskGuideLockRollbackHandler.INSTANCE),
	// 引入税局结果(标识/结果/错误描述)
	IMPORT("importtaxresult", "", "btn_importtaxresult",
			new SITI18NParam("引入税局结果", "OpImportTaxResult", "sit-sitbp-business"),
			new SITI18NParam("将会把所附件税局结果引入个税数据，确认继续？", "OpImportTaxResultConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, TaxTaskGuideImportHandler.INSTANCE),
	// 撤回引入结果(标识/结果/错误描述)
	ROLLBACK_IMPORT("deletetaxresult", "", "btn_deletetaxresult",
			new SITI18NParam("删除税局数据", "OpRollbackImport", "sit-sitbp-business"),
			new SITI18NParam("删除税局引入数据后不可恢复，确认继续？", "OpRollbackImportConfirm", "sit-sitbp-business"),
			RollbackImportResultEnum.class, TaxTaskGuideImportRollbackHandler.INSTANCE),
	// 推送算薪结果(标识/结果/错误描述)
	FEEDBACK("feedback", "", "btn_feedback",
			new SITI18NParam("推送算薪", "OpFeedback", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据推送算薪，请确认是否继续？", "OpFeedbackConfirm", "sit-sitbp-business"),
			FeedbackResultEnum.class, TaxTaskGuideFeedbackHandler.INSTANCE),
	// 撤销推送结果(标识/结果/错误描述)
	ROLLBACK_FEEDBACK("rollbackfeedback", "", "btn_rollbackfeedback",
			new SITI18NParam("撤销推送算薪", "OpRollbackFeedback", "sit-sitbp-business"),
			new SITI18NParam("将会把所选个税数据撤销推送算薪，确认继续？", "OpRollbackFeedbackConfirm", "sit-sitbp-business"),
			RollbackFeedbackResultEnum.class, TaxTaskGuideFeedbackRollbackHandler.INSTANCE),
	// 标记申报结果(标识/结果/错误描述)
	DECLARE("declare", "", "btn_declare",
			new SITI18NParam("标记申报", "OpDeclare", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据标记为已申报状态，确认继续？", "OpDeclareConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, TaxTaskGuideReportHandler.INSTANCE),
	// 撤销标记申报(标识/结果/错误描述)
	ROLLBACK_DECLARE("rollbackdeclare", "", "btn_rollbackdeclare",
			new SITI18NParam("撤销标记申报", "OpRollbackDeclare", "sit-sitbp-business"),
			new SITI18NParam("将会把个税数据标记为未申报状态，确认继续？", "OpRollbackDeclareConfirm", "sit-sitbp-business"),
			RollbackDeclareResultEnum.class, TaxTaskGuideReportRollbackHandler.INSTANCE),
	// 结束(标识/结果/错误描述)
	END("end", "", "btn_end",
			new SITI18NParam("结束", "OpEnd", "sit-sitbp-business"),
			new SITI18NParam("将会把个税记录标记为结束状态，结束后将不能做个税记录撤销标记申报，确认继续？", "OpEndConfirm", "sit-sitbp-business"),
			EndResultEnum.class, TaxTaskGuideEndHandler.INSTANCE),
	// 撤销结束(标识/结果/错误描述)
	ROLLBACK_END("rollbackend", "", "btn_rollbackend",
			new SITI18NParam("撤销结束", "OpRollbackEnd", "sit-itc-business"),
			new SITI18NParam("将会把个税任务标记为未结束状态，确认继续？", "OpRollbackEndConfirm", "sit-itc-business"),
			RollbackEndResultEnum.class, TaxTaskGuideEndRollbackHandler.INSTANCE),
	// 按列表引出
	EXPORT_BY_LIST("exportbylist", "", "btn_exportbylist",
			new SITI18NParam("按列表引出", "OpExportByList", "sit-sitbp-business"),
			new SITI18NParam("将会按列表引出页面数据，确认继续？", "OpExportByListConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 查看引出结果
	SHOW_EXPORT_RESULT("showexportresult", "", "btn_showexportresult",
			new SITI18NParam("查看引出结果", "OpShowExportResult", "sit-sitbp-business"),
			new SITI18NParam("将会查看引出结果，确认继续？", "OpShowExportResultConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 刷新
	REFRESH("refresh", "", "btn_refresh",
			new SITI18NParam("刷新", "OpCustomRefresh", "sit-sitbp-business"),
			new SITI18NParam("将会刷新页面数据，确认继续？", "OpRefreshConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 自定义刷新
	CUSTOM_REFRESH("customrefresh", "", "btn_refresh",
			new SITI18NParam("刷新", "OpCustomRefresh", "sit-sitbp-business"),
			new SITI18NParam("将会刷新页面数据，确认继续？", "OpRefreshConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 清除缓存
	CLEAR_CACHE("clearcache", "", "btn_refresh",
			new SITI18NParam("清除缓存", "OpClearCache", "sit-sitbp-business"),
			new SITI18NParam("将会清除缓存，确认继续？", "OpClearCacheConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 进度条关闭回调
	AFTER_PROCESS_CLOSE("afterprocessclose", "", "btn_afterprocessclose",
			new SITI18NParam("进度条关闭回调", "OpProcessClose", "sit-sitbp-business"),
			new SITI18NParam("将会终止个税任务，确认继续？", "OpProcessCloseConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 专扣数据准备完毕
	SAD_PREPARED("sadprepared", "", "btn_sadprepared",
			new SITI18NParam("专扣数据准备完毕", "OpSadPrepared", "sit-sitbp-business"),
			new SITI18NParam("专项附加扣除数据准备完成后，可进行薪资计算，并不允许再次引入或清除专项附加扣除数据，确认继续？", "OpSadPreparedConfirm",
					"sit-sitbp-business"),
			null, null),
	// 撤销数据准备
	ROLLBACK_SAD_PREPARED("rollbackprepared", "", "btn_rollbackprepared",
			new SITI18NParam("撤销数据准备", "OpRollbackPrepared", "sit-sitbp-business"),
			new SITI18NParam("撤销数据准备完成后，将不能使用专项附加扣除数据参与薪资计算，确认继续？", "OpRollbackPreparedConfirm",
					"sit-sitbp-business"),
			null, null),
	// 引入专项附加扣除数据
	IMPORT_SAD("importsad", "", "btn_importsad",
			new SITI18NParam("引入专项附加扣除数据", "OpImportSAD", "sit-sitbp-business"),
			new SITI18NParam("将会把专项附加扣除数据引入至个税任务中，确认继续？", "ImportSADConfirm", "sit-sitbp-business"),
			ImportSpecialAdditionalDeductEnum.class, null),
	// 清除专项附加扣除数据
	ROLLBACK_IMPORT_SAD("rollbackimportsad", "", "btn_rollbackimportsad",
			new SITI18NParam("清除专项附加扣除数据", "OpRollbackImportSAD", "sit-sitbp-business"),
			new SITI18NParam("将会清除专项附加扣除数据，确认继续？", "RollbackImportSADConfirm", "sit-sitbp-business"),
			RollbackSpecialAdditionalDeductEnum.class, null),
	// 按纳税单位清除专项附加扣除数据
	ROLLBACK_IMPORT_SAD_BY_TAX_UNIT("rollbackimportsadbytaxunit", "", "btn_rollbackimportsadbytaxunit",
			new SITI18NParam("按纳税单位清除专项附加扣除数据", "OpRollbackImportSADByTaxUnit",
					"sit-sitbp-business"),
			new SITI18NParam("将会清除专项附加扣除数据，确认继续？", "rollbackImportSADByTaxUnitConfirm",
					"sit-sitbp-business"),
			RollbackSpecialAdditionalDeductEnum.class, null),
	// 确认结果(标识/结果/错误描述)
	CONFIRM("confirm", "", "btn_confirm",
			new SITI18NParam("确认结果", "OpConfirm", "sit-sitbp-business"),
			new SITI18NParam("将会对个税任务做确认结果操作，确认继续？", "OpConfirmConfirm", "sit-sitbp-business"),
			ConfirmEnum.class, TaxTaskGuideConfirmHandler.INSTANCE),
	// 撤销确认(标识/结果/错误描述)
	ROLLBACK_CONFIRM("rollbackconfirm", "", "btn_rollbackconfirm",
			new SITI18NParam("撤销确认结果", "OpRollbackConfirm", "sit-sitbp-business"),
			new SITI18NParam("将会对个税任务做撤销确认结果操作，确认继续？", "OpRollbackConfirmConfirm", "sit-sitbp-business"),
			RollbackConfirmEnum.class, TaxTaskGuideConfirmRollbackHandler.INSTANCE),
	// 校验报表(不处理)，查看校验报表
	VIEW_DIF_REPORT("viewdifreport", "", "difreportbtn", null, null, null, null),
	// 按列表引出差异报表
	EXPORT_DIFFREPORT("exportdiffreport", "", "btn_exportdiffreport",
			new SITI18NParam("按列表引出", "OpExportDiffReport", "sit-sitbp-business"),
			new SITI18NParam("将会按列表引出页面数据，确认继续？", "OpExportDiffReportConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	// 查看差异报表引出结果
	SHOW_DREXPORT_RESULT("showdrexportresult", "", "btn_showdrexportresult",
			new SITI18NParam("查看引出结果", "OpShowDRExportResult", "sit-sitbp-business"),
			new SITI18NParam("将会查看引出结果，确认继续？", "OpShowDRExportResultConfirm", "sit-sitbp-business"),
			DeclareResultEnum.class, null),
	;
	/**
	 * Key matched by of and isYes; no two constants share it.
	 */
	private final String code;
	/**
	 * Button key of the operation; three constants use the same value.
	 */
	private final String btnFlag;
	/**
	 * Empty string for every constant declared here.
	 */
	private final String confirmPage;
	/**
	 * Label text; null for VIEW_CAL_REPORT and VIEW_DIF_REPORT, which also have no confirmation
	 * text.
	 */
	private final SITI18NParam sitI18nParam;
	private final SITI18NParam confirmI18nParam;
	/**
	 * Enum class searched by resultLoadKDString. It is null for the two view-report entries,
	 * SAD_PREPARED and ROLLBACK_SAD_PREPARED, and for those the lookup always ends in plain
	 * message formatting.
	 */
	private final Class resultEnumClazz;
	
	/**
	 * Singleton handler; one instance backs both refer operations, another both refer rollbacks,
	 * and another both lock rollbacks.
	 */
	private final TaxTaskGuideHandler taxTaskGuideHandler;

	/**
	 * True only for the nine forward operations that have a handler: both refers, export report,
	 * lock, import, feedback, declare, end and confirm. It is never true for a rollback or a page
	 * action, and a null or unknown opType gives false because equals is called on each constant's
	 * code.
	 */
	public static boolean isYes(String opType) {
		return REFER_SPECIAL_SRC_DATA.getCode().equals(opType) || REFER_ALL_SRC_DATA.getCode().equals(opType)
				|| EXPORT_REPORT.getCode().equals(opType) || LOCK.getCode().equals(opType)
				|| IMPORT.getCode().equals(opType) || FEEDBACK.getCode().equals(opType)
				|| DECLARE.getCode().equals(opType) || END.getCode().equals(opType)
				|| CONFIRM.getCode().equals(opType);
	}

	/**
	 * 查询字段 - 对状态字段做处理
	 * 
	 * @param original 原始查询字段
	 **/
	public static QFilter convertFilter(QFilter original) {
		// Maps each of the eight flat status properties to the result field of its op record. For
		// example, a filter lockstatus = X becomes lockoprecord.result = X with the same compare
		// operator, value and expression flag.
		String property = original.getProperty();
		String cp = original.getCP();
		String newProperty;
		switch (property) {
		case "refertstatus":
			newProperty = "refoprecord.result";
			break;
		case "exportstatus":
			newProperty = "exportoprecord.result";
			break;
		case "lockstatus":
			newProperty = "lockoprecord.result";
			break;
		case "importstatus":
			newProperty = "importoprecord.result";
			break;
		case "feedbackstatus":
			newProperty = "feedbackoprecord.result";
			break;
		case "reportstatus":
			newProperty = "reportoprecord.result";
			break;
		case "endstatus":
			newProperty = "endoprecord.result";
			break;
		case "confirmstatus":
			newProperty = "confirmoprecord.result";
			break;
		default:
			newProperty = property;
		}
		// Any other property returns the very same instance rather than an equal copy, which
		// convertFilters relies on to tell rewritten filters from untouched ones.
		if (ObjectUtils.nullSafeEquals(newProperty, property)) {
			return original;
		}
		return new QFilter(newProperty, cp, original.getValue(), original.isExpressValue());
	}

	public static List<QFilter> convertFilters(List<QFilter> originals) {
		// Rewrites the caller's list in place and returns only the rewritten filters, so the list
		// must support Iterator.remove. For example, [lockstatus filter, null, name filter] ends
		// as [name filter, lockoprecord.result filter] and the method returns the one rewritten
		// filter. Rewritten filters move to the end, so filter order is not kept.
		List<QFilter> convertedFilters = new ArrayList<>();
		Iterator<QFilter> iterator = originals.iterator();
		while (iterator.hasNext()) {
			QFilter next = iterator.next();
			// Null entries are removed from the caller's list as a side effect.
			if (next == null) {
				iterator.remove();
				continue;
			}
			QFilter convert = convertFilter(next);
			// Untouched filters come back as the same instance, so equality holds for them and
			// they stay where they were.
			if (!convert.equals(next)) {
				iterator.remove();
				convertedFilters.add(convert);
			}
		}
		// Appending waits until the loop ends, because adding through the list while its iterator
		// is live makes fail-fast iterators such as ArrayList's throw
		// ConcurrentModificationException.
		if (!CollectionUtils.isEmpty(convertedFilters)) {
			originals.addAll(convertedFilters);
		}
		return convertedFilters;
	}

	/**
	 * 初始化状态字段，取自对应操作记录的结果
	 *
	 * @param dynamicObject 数据
	 **/
	public static void convertStatus(DynamicObject dynamicObject) {
		// A null record is ignored.
		if (dynamicObject == null) {
			return;
		}
		// Each copy runs only when the record's entity type declares that op record property. A
		// record loaded without some op records still gets its other status fields filled, and the
		// rest stay untouched. These are the same eight pairs convertFilter uses, copied in the
		// opposite direction.
		if (dynamicObject.getDataEntityType().getProperties().get("refoprecord") != null) {
			dynamicObject.set("refertstatus", dynamicObject.get("refoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("exportoprecord") != null) {
			dynamicObject.set("exportstatus", dynamicObject.get("exportoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("lockoprecord") != null) {
			dynamicObject.set("lockstatus", dynamicObject.get("lockoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("importoprecord") != null) {
			dynamicObject.set("importstatus", dynamicObject.get("importoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("feedbackoprecord") != null) {
			dynamicObject.set("feedbackstatus", dynamicObject.get("feedbackoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("reportoprecord") != null) {
			dynamicObject.set("reportstatus", dynamicObject.get("reportoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("endoprecord") != null) {
			dynamicObject.set("endstatus", dynamicObject.get("endoprecord.result"));
		}
		if (dynamicObject.getDataEntityType().getProperties().get("confirmoprecord") != null) {
			dynamicObject.set("confirmstatus", dynamicObject.get("confirmoprecord.result"));
		}
	}

	public void handle(DynamicObject taxData, Collection<DynamicObject> taxSrcData, DynamicObject taxTaskRecord,
			TaxTaskEntity taxTask) {
		// Arguments are passed on with the task moved to the front to match the handler's order;
		// without a handler the call does nothing.
		if (taxTaskGuideHandler != null) {
			taxTaskGuideHandler.handle(taxTask, taxData, taxSrcData, taxTaskRecord);
		}
	}

	public List<DynamicObject> handleBatch(BatchResult<DynamicObject> taxDataList,
			Map<Long, List<DynamicObject>> srcDataMap, DynamicObject taxTaskRecord, TaxTaskEntity taxTask) {
		if (taxTaskGuideHandler == null) {
			// Immutable empty list, so callers must not add to what a handler-less operation
			// returns.
			return Collections.emptyList();
		}
		return taxTaskGuideHandler.handleBatch(taxTask, taxDataList, srcDataMap, taxTaskRecord);
	}

	@SuppressWarnings("unchecked")
	public String resultLoadKDString(String result, Object... params) {
		try {
			// Treats result as a constant name in this operation's result enum; a constant that
			// implements StatusInfo renders its own translated text with params.
			Enum<?> anEnum = Enum.valueOf(resultEnumClazz, result);
			if (anEnum instanceof StatusInfo) {
				return ((StatusInfo) anEnum).loadKDString(params);
			}
		} catch (Exception e) {
		}
		// A null enum class, a null result or an unknown name throws inside the try and ends up
		// here. The fallback treats result itself as a MessageFormat pattern: for example, "{0}
		// rows" with param 3 gives "3 rows".
		return MessageFormat.format(result, params);
	}

	public String loadKDString() {
		// Translated label of the operation.
		return sitI18nParam.loadKDString();
	}

	public String confirmMsgI18n(Object... params) {
		// Params fill the confirmation text's placeholders; for example, ROLLBACK_LOCK_BY_PERSON's
		// message has one {0} slot.
		return confirmI18nParam.loadKDString(params);
	}

	public static TaxTaskGuideOpEnum of(String code) {
		// Linear scan over all constants; because codes are distinct, the first match is the only
		// one.
		for (TaxTaskGuideOpEnum item : values()) {
			if (item.getCode().equals(code)) {
				return item;
			}
		}
		// A null or unknown code reaches here, so callers must check for null.
		return null;
	}

	public static void initStatus(DynamicObject data) {
		// Each constant with a handler runs initStatus on the same record in declaration order.
		// Handlers shared by two constants (refer, refer rollback, lock rollback) therefore run
		// twice per call.
		for (TaxTaskGuideOpEnum opEnum : values()) {
			if (opEnum.taxTaskGuideHandler != null) {
				opEnum.taxTaskGuideHandler.initStatus(data);
			}
		}
		// The business status is derived only after every handler has run on data, and its code is
		// stored in bizstatus.
		TaxDataBizStatusEnum statusEnum = TaxDataBizStatusEnum.getStatusEnum(data);
		data.set("bizstatus", statusEnum.getCode());
	}

	/**
	 * Parameter order puts confirmPage before btnFlag, and the constant declarations follow that
	 * order.
	 */
	TaxTaskGuideOpEnum(String code, String confirmPage, String btnFlag, SITI18NParam sitI18nParam,
			SITI18NParam confirmI18nParam, Class<?> resultEnumClazz, TaxTaskGuideHandler taxTaskGuideHandler) {
		this.code = code;
		this.btnFlag = btnFlag;
		this.confirmPage = confirmPage;
		this.sitI18nParam = sitI18nParam;
		this.confirmI18nParam = confirmI18nParam;
		this.resultEnumClazz = resultEnumClazz;
		this.taxTaskGuideHandler = taxTaskGuideHandler;
	}

	public String getCode() {
		return code;
	}

	public String getBtnFlag() {
		return btnFlag;
	}

	public String getConfirmPage() {
		// Returns an empty string for every constant.
		return confirmPage;
	}

	public SITI18NParam getSitI18nParam() {
		return sitI18nParam;
	}

	/**
	 * May return null; see the field.
	 */
	public Class getResultEnumClazz() {
		return resultEnumClazz;
	}
}
