/*
 * Immutable holder that pairs a data item with a message and a status. Static helpers turn a data
 * list into ERROR items sharing one message and extract the data back out.
 */
package kd.sit.sitbp.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sit.sitbp.common.enums.ResultStatusEnum;

/**
 * 批量结果中的失败项：数据、信息与状态
 */
public class ResultItem<T> implements Serializable {

    private static final long serialVersionUID = -6219477412385627839L;

    private final T data;

    private final String message;

    private final int status;

    public ResultItem(T data, String message, int status) {
        this.data = data;
        this.message = message;
        this.status = status;
    }

    /**
     * 以同一信息包装为失败项（状态 ERROR），返回可修改的列表
     */
    public static <T> List<ResultItem<T>> wrap(List<T> dataList, String message) {
        if (dataList == null) {
            // A null input yields a new empty ArrayList rather than null, so callers can add to
            // the result.
            return new ArrayList<>();
        }
        List<ResultItem<T>> result = new ArrayList<>(dataList.size());
        // Order and duplicates of the input are kept one to one.
        for (T data : dataList) {
            result.add(new ResultItem<>(data, message, ResultStatusEnum.ERROR.getCode()));
        }
        return result;
    }

    /**
     * 取出各失败项的数据
     */
    public static <T> List<T> unwrap(List<ResultItem<T>> items) {
        if (items == null) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(items.size());
        // A null element in items throws NullPointerException, while null data inside an item is
        // copied as null.
        for (ResultItem<T> item : items) {
            result.add(item.getData());
        }
        return result;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
