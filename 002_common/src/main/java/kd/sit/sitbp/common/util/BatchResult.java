/*
 * Collects the outcome of a batch operation. Successful items are kept as a plain list, and failed
 * items are wrapped in ResultItem with their own message and status, alongside an overall success
 * flag, status and message. Callers build an instance through a constructor or fromBaseResult,
 * then add or move items; addFailItem raises the overall status to the highest item status seen,
 * while successItemToFail moves an item only if it was in the success list. Results are read
 * through the status predicates, the grouped views or toMap, which flattens everything into a
 * response map. Status checks compare against the numeric codes of ResultStatusEnum DEBUG, INFO
 * and ERROR, so they depend on those codes being ordered.
 */
package kd.sit.sitbp.common.util;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.sit.sitbp.common.api.StatusInfo;
import kd.sit.sitbp.common.enums.ResultStatusEnum;

public class BatchResult<T> implements Serializable {

    private static final long serialVersionUID = -4031727822068420129L;

    /**
     * 按状态分层处理数据--无(不处理任何data)
     */
    public static final int DATA_CASE_NONE = 0;
    /**
     * 按状态分层处理数据--成功
     */
    public static final int DATA_CASE_SUCCESS = 1;
    /**
     * 按状态分层处理数据--失败
     */
    public static final int DATA_CASE_FAIL = 2;
    /**
     * 按状态分层处理数据--全部
     */
    public static final int DATA_CASE_ALL = 3;

    /**
     * 整体是否成功，数据明细在 {@code successResult} 和 {@code failResult}
     */
    private boolean success;

    /**
     * 整体状态，添加失败项时取较大的状态值
     */
    private int status;

    /**
     * 整体信息
     */
    private String message;

    /**
     * 成功数据列表
     */
    private List<T> successResult;

    /**
     * 有问题的数据列表，含消息提示
     */
    private List<ResultItem<T>> failResult;

    /**
     * 定义用于封装Map的函数型接口(类型为上述类型T的入参，使其成为Map)
     * @param <T>
     */
    public interface ObjToMap<T>{
        /**
         * BatchResult.toMap writes "success", "message" and "status" into the returned map, so
         * implementations must return a mutable map, and a separate one for each element.
         */
        Map<String, Object> toMap(T ele);
    }

    /**
     * On success a non-null dataList is stored as is, so later addSuccessResult calls also change
     * the caller's list, and status becomes INFO. On failure, status keeps the int default of 0
     * and the items are wrapped with an empty message.
     */
    public BatchResult(boolean success, List<T> dataList){
        this.success = success;
        if(success){
            successResult = dataList == null ? new ArrayList<>(0) : dataList;
            failResult = new ArrayList<>(0);
            status = ResultStatusEnum.INFO.getCode();
        }else{
            failResult = dataList == null ? new ArrayList<>(0) : ResultItem.wrap(dataList,"");
            successResult = new ArrayList<>(0);
        }
    }

    /**
     * 分别传入成功与失败数据，整体标记为成功，失败数据的消息为空
     */
    public BatchResult(List<T> successResult, List<T> failResult){
        // The overall flag is true even when failResult is non-empty, and status is not set here,
        // so it stays 0 until a fail item or setter changes it.
        this.success = true;
        this.successResult = successResult == null ? new ArrayList<>() : successResult;
        this.failResult = failResult == null ? new ArrayList<>() : ResultItem.wrap(failResult,"");
    }


    /**
     * 新增失败结果项，状态为{@link ResultStatusEnum#ERROR}
     * @param ele
     * @param message
     */
    public void addFailItem(T ele,String message){
        this.addFailItem(ele, message, ResultStatusEnum.ERROR.getCode());
    }

    /**
     * 新增失败结果项，等同于{@code status = status};<br>
     * 会更新整个批处理结果的最大状态级别
     * @param ele
     * @param message
     * @param status
     */
    public void addFailItem(T ele,String message,int status){
        // The overall status only rises here: starting at 3, adding items with status 5 and then 4
        // leaves it at 5.
        this.failResult.add(new ResultItem<>(ele, message, status));
        if (status > this.status) {
            this.status = status;
        }
    }

    /**
     * @see BatchResult#addFailItem(java.lang.Object, java.lang.String, int) 通过枚举自带的状态和消息向结果中添加一项错误
     * @param ele 对象数据
     * @param status 状态描述
     * @param params 消息参数
     */
    public void addFailItem(T ele,StatusInfo status,Object... params){
        // The item message comes from StatusInfo.loadKDString with the given params, and the same
        // highest-status rule applies as in the int overload.
        this.failResult.add(new ResultItem<>(ele, status.loadKDString(params), status.getStatus()));
        if (status.getStatus() > this.status) {
            this.status = status.getStatus();
        }
    }

    /**
     * Replaces the whole fail list, so earlier fail items are dropped; the overall status is not
     * recalculated from the new items.
     */
    public BatchResult<T> ofFailResult(List<T> failResult,String message){
        this.failResult = ResultItem.wrap(failResult,message);
        return this;
    }


    /**
     * 由基础返回结果构造批量结果，沿用其成功标记、状态和信息
     * @param baseResult 结果对象
     * @param <T> 数据类型
     * @return 批量返回结果
     */
    public static <T> BatchResult<T> fromBaseResult(BaseResult<?> baseResult) {
        // Passing null gives empty lists; the status the constructor may set (INFO on success) is
        // then overwritten by the base result's status before its data is added.
        BatchResult<T> result = new BatchResult<>(baseResult.isSuccess(),null);
        result.setMessage(baseResult.getMessage());
        result.setStatus(baseResult.getStatus());
        return result.addBaseResult(baseResult);
    }

    /**
     * 将基础返回结果所带数据加入结果：成功则加入成功列表，否则以其信息和状态加入失败列表
     * @param baseResult 目前基础返回值
     * @return 返回自身
     */
    public BatchResult<T> addBaseResult(BaseResult<?> baseResult){
        List<T> list = null;

        Object data = baseResult.getData();

        // List is checked before Collection so a List is used directly rather than copied; any
        // other collection is copied, a single object becomes a one-element list, and null data
        // adds nothing.
        if (data instanceof List){
            list = (List<T>)data;
        }else if (data instanceof Collection){
            list = new ArrayList<>((Collection<T>) data);
        }else if (data != null) {
            list = new ArrayList<>(1);
            list.add((T)data);
        }

        if (list != null) {
            if (baseResult.isSuccess()) {
                addSuccessResult(list);
            } else {
                // Goes through addFailResult, so the overall status is not raised by these items;
                // fromBaseResult sets it explicitly instead.
                addFailResult(list, baseResult.getMessage(), baseResult.getStatus());
            }
        }

        return this;
    }

    /**
     * 添加成功结果
     * @param ele
     */
    public BatchResult<T> addSuccessResult(T ele){
        this.successResult.add(ele);
        return this;
    }

    /**
     * 添加成功结果
     * @param list
     */
    public BatchResult<T> addSuccessResult(List<T> list){
        // The list must not be null, because ArrayList.addAll throws NullPointerException on a
        // null argument.
        this.successResult.addAll(list);
        return this;
    }

    /**
     * 以相同的信息和状态批量添加失败结果，不更新整体状态
     * @param list 添加错误的集合
     * @param message 错误信息
     * @param status 状态值
     * @return 返回自身
     */
    public BatchResult<T> addFailResult(List<T> list, String message, int status) {
        for (T ele : list) {
            this.failResult.add(new ResultItem<>(ele, message, status));
        }
        return this;
    }

    /**
     * 将某数据从成功调整为失败，一般为事后验证未通过
     * 状态为{@link ResultStatusEnum#ERROR}
     * @param ele
     * @param message
     */
    public void successItemToFail(T ele,String message){
        // List.remove uses equals and removes only the first match; if the element is absent
        // nothing is added, so a repeated call cannot create duplicate fail entries.
        boolean remove = this.successResult.remove(ele);
        if (remove) {
            this.addFailItem(ele, message);
        }
    }

    /**
     * @see BatchResult#successItemToFail(java.lang.Object, java.lang.String)
     * @param ele 数据
     * @param message 错误信息
     * @param status 状态值
     */
    public void successItemToFail(T ele,int status,String message){
        boolean remove = this.successResult.remove(ele);
        if (remove) {
            this.addFailItem(ele, message, status);
        }
    }

    /**
     * @see BatchResult#successItemToFail(java.lang.Object, java.lang.String)
     * @param ele 数据
     * @param statusEn 状态信息(这里包含提示,基本不需要每个提示都自定义)
     */
    public void successItemToFail(T ele,StatusInfo statusEn){
        boolean remove = this.successResult.remove(ele);
        if (remove) {
            // Uses the plain getMessage text with no parameter substitution, unlike the overload
            // that takes params.
            this.addFailItem(ele, statusEn.getMessage(), statusEn.getStatus());
        }
    }

    /**
     * @see BatchResult#successItemToFail(java.lang.Object, java.lang.String)
     * @param ele 数据
     * @param statusEn 状态信息(这里包含提示,基本不需要每个提示都自定义)
     * @param params 消息参数
     */
    public void successItemToFail(T ele,StatusInfo statusEn,Object[] params){
        boolean remove = this.successResult.remove(ele);
        if (remove) {
            this.addFailItem(ele, statusEn.loadKDString(params), statusEn.getStatus());
        }
    }

    /**
     * 将所有成功数据转为失败，并将整体标记为失败
     * @param message 错误信息
     * @param messageToItem 是否将错误信息写入每个失败项
     * @return 返回自身
     */
    public BatchResult<T> successToFail(String message, boolean messageToItem) {
        // Each moved item is added with ERROR status through addFailItem, so the overall status
        // rises to at least ERROR; with messageToItem false the item messages are null.
        setSuccess(false);
        for (T ele : this.successResult) {
            this.addFailItem(ele, messageToItem ? message : null);
        }
        // Clearing after the loop is safe because addFailItem writes only to failResult, so the
        // list being iterated is never changed during the loop.
        this.successResult.clear();
        return this;
    }

    /**
     * 返回包含全部数据的map,数据通过JSON转换为map.<br>
     * 需要自定义转换时,调用{@link BatchResult#toMap(ObjToMap, int, boolean)}方法
     * @param withData 是否携带数据
     * @return 默认的数据
     */
    public Map<String,Object> toMap(boolean withData){
        // When withData is false, objToMap stays null and the resulting map has no "data" key at
        // all; otherwise each element is converted with fastjson's JSON.toJSON and cast to a map.
        ObjToMap<T> objToMap = null;
        if (withData){
            objToMap = ele -> (Map<String, Object>) JSON.toJSON(ele);
        }
        return this.toMap(objToMap, DATA_CASE_ALL, false);
    }

    /**
     * 返回包含全部数据的map,数据通过JSON转换为map.<br>
     * 需要自定义转换时,调用{@link BatchResult#toMap(ObjToMap, int, boolean)}方法
     * @param withData 是否携带数据
     * @param convertRes 是否将status转换为success
     * @return 默认的数据
     */
    public Map<String,Object> toMap(boolean withData,boolean convertRes){
        ObjToMap<T> objToMap = null;
        if (withData){
            objToMap = ele -> (Map<String, Object>) JSON.toJSON(ele);
        }
        return this.toMap(objToMap, DATA_CASE_ALL, convertRes);
    }

    /**
     * 自定义数据转换的toMap
     * @see BatchResult#toMap(boolean)
     * @param objToMap 对象转map
     * @param dataCase 覆写到result的数据种类
     * @param convertRes 是否将status转换为success
     * @return 返回处理结果
     */
    public Map<String,Object> toMap(ObjToMap<T> objToMap,int dataCase,boolean convertRes){
        // The map always holds "success", "status" and "message"; "data" is added only when a
        // converter is given.
        Map<String,Object> res = new HashMap<>(8);

        // convertRes 时以 isContinue() 作为整体的 success
        res.put("success",convertRes?isContinue():success);
        res.put("status",this.status);
        res.put("message",this.message);

        if (objToMap!=null){
            List<Map<String,Object>> data = new ArrayList<>(this.successResult.size()+this.failResult.size());
            // dataCase is a bit mask: SUCCESS is 1, FAIL is 2 and ALL is 3 (1|2). For example,
            // dataCase 2 gives 2&1=0, which skips success items, and 2&2=2, which includes fail
            // items. NONE (0) still puts an empty "data" list.
            if ((dataCase & DATA_CASE_SUCCESS)>0 && !CollectionUtils.isEmpty(this.successResult)){
                for (T ele : this.successResult) {
                    Map<String, Object> map = objToMap.toMap(ele);
                    map.put("success",Boolean.TRUE);
                    data.add(map);
                }
            }
            if ((dataCase & DATA_CASE_FAIL)>0 && !CollectionUtils.isEmpty(this.failResult)){
                for (ResultItem<T> ele : this.failResult) {
                    Map<String, Object> map = objToMap.toMap(ele.getData());
                    if (convertRes){
                        // With convertRes, a fail item whose status is below ERROR is reported as
                        // successful, which matches how successResult() classifies it.
                        map.put("success", ele.getStatus() < ResultStatusEnum.ERROR.getCode());
                    }else{
                        map.put("success",Boolean.FALSE);
                    }
                    // "message" is written only when non-empty, so any message field produced by
                    // objToMap survives; "status" is always overwritten with the item status.
                    if (!StringUtils.isEmpty(ele.getMessage())) {
                        map.put("message",ele.getMessage());
                    }
                    map.put("status",ele.getStatus());
                    data.add(map);
                }
            }
            res.put("data", data);
        }
        return res;
    }

    /**
     * 获取失败数据,按status分组
     * @return 返回错误
     */
    public Map<Integer,List<T>> failDataGroupByStatus(){
        Map<Integer, List<T>> result = new HashMap<>(8);
        for (ResultItem<T> item : this.failResult) {
            // Items keep their insertion order within each group, but the order of the HashMap
            // keys is not defined.
            List<T> ts = result.computeIfAbsent(item.getStatus(), ky -> new ArrayList<>());
            ts.add(item.getData());
        }
        return result;
    }

    /**
     * 获取失败数据,按message分组
     * @return 返回错误
     */
    public Map<String,List<T>> failDataGroupByMsg(){
        Map<String, List<T>> result = new HashMap<>(8);
        for (ResultItem<T> item : this.failResult) {
            // HashMap accepts a null key, so items with a null message, such as those from
            // successToFail with messageToItem false, are grouped under null.
            List<T> ts = result.computeIfAbsent(item.getMessage(), ky -> new ArrayList<>());
            ts.add(item.getData());
        }
        return result;
    }

    /**
     * 状态低于DEBUG时视为未知原因的失败
     * @return true:未知原因的失败
     */
    public boolean isFailForUnKnown(){
        return this.status < ResultStatusEnum.DEBUG.getCode();
    }

    /**
     * 状态介于DEBUG(含)与INFO之间时视同成功
     * @return true:视同成功
     */
    public boolean isEqualSuccess() {
        // This is a half-open range: DEBUG counts as equal to success, and INFO itself does not.
        return this.status < ResultStatusEnum.INFO.getCode() && this.status >= ResultStatusEnum.DEBUG.getCode();
    }

    /**
     * 整体成功或状态低于ERROR时可继续处理
     * @return true:可继续处理
     */
    public boolean isContinue(){
        // Either condition is enough: a result flagged failed can still continue if every added
        // status stayed below ERROR.
        return this.success ||  this.status < ResultStatusEnum.ERROR.getCode();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 设置{@link BatchResult#success}
     * @param success 是否成功
     * @return 返回自身
     */
    public BatchResult<T> ofSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Overwrites the status outright and can lower it, unlike addFailItem, which only raises it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置整体状态位
     * @param status
     * @return 本身
     */
    public BatchResult<T> ofStatus(int status){
        this.setStatus(status);
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置额外信息(全局)
     * @param message 信息
     * @return 自身
     */
    public BatchResult<T> ofMessage(String message){
        this.setMessage(message);
        return this;
    }

    public List<T> getSuccessResult() {
        // Returns the live list, so changes made by callers and by merge act on this result
        // directly.
        return successResult;
    }

    public void setSuccessResult(List<T> successResult) {
        this.successResult = successResult;
    }

    public List<T> getFailResult() {
        // Only the item data is returned; the per-item message and status are available through
        // getFailResultOriginal.
        return ResultItem.unwrap(this.failResult);
    }

    /**
     * 返回带消息和状态的原始失败项列表
     * @return 返回原始的封装
     */
    public List<ResultItem<T>> getFailResultOriginal() {
        // The live list is returned, and merge appends the other result's ResultItem objects to
        // it, so those objects are shared between both results.
        return failResult;
    }

    public void setFailResult(List<T> failResult) {
        // Replacing the list discards earlier messages, and the overall status is left unchanged.
        this.failResult = ResultItem.wrap(failResult,"");
    }


    public List<T> successResult(){
        // Builds a new list from the success items plus any fail items below ERROR; failResult()
        // takes the remaining fail items, so each stored item lands in exactly one of the two
        // lists.
        List<T> result = new ArrayList<>(this.successResult);
        for (ResultItem<T> item : this.failResult) {
            // 低于ERROR的失败项仍视为成功
            if (ResultStatusEnum.ERROR.getCode()>item.getStatus()) {
                result.add(item.getData());
            }
        }
        return result;
    }

    public List<T> failResult(){
        List<T> result = new ArrayList<>(this.failResult.size());
        for (ResultItem<T> item : this.failResult) {
            // ERROR及以上的失败项才视为失败
            if (ResultStatusEnum.ERROR.getCode()<=item.getStatus()) {
                result.add(item.getData());
            }
        }
        return result;
    }

    /**
     * 合并另一批量结果：成功标记取与，状态取较大值，信息拼接，数据合并
     * @param result 合并的目标
     */
    public void merge(BatchResult<T> result){
        // The success flags are combined with AND and the higher status wins. Messages are joined
        // with no separator, so "A" merged with "B" gives "AB".
        if (!result.isSuccess()){
            this.setSuccess(false);
        }
        if (result.getStatus()>this.getStatus()){
            this.setStatus(result.getStatus());
        }
        if (!StringUtils.isEmpty(result.getMessage())){
            if (this.message ==null) {
                this.message = result.getMessage();
            }else {
                this.message += result.getMessage();
            }
        }
        this.getSuccessResult().addAll(result.getSuccessResult());
        this.getFailResultOriginal().addAll(result.getFailResultOriginal());
    }

    /**
     * 取右侧指定字数的message；message为空时返回第一个非空的失败项信息
     * @param length 截取长度
     * @return 结果
     */
    public String messageFromRight(int length){
        // Keeps the last length characters: message "abcdefg" with length 3 gives "efg". The
        // fallback failure message is returned without truncation, and null is returned when no
        // message is found.
        if(!StringUtils.isEmpty(this.message)) {
            if(this.message.length() > length) {
                return this.message.substring(this.message.length() - length);
            }else {
                return this.message;
            }
        }
        for (ResultItem item : this.failResult) {
            if (!StringUtils.isEmpty(item.getMessage())){
                return item.getMessage();
            }
        }
        return null;
    }

}
