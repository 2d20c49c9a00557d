/*
 * A single-method predicate that decides whether a data item is kept.
 */
package kd.sit.sitbp.common.api;

/**
 * 数据过滤器
 */
@FunctionalInterface
public interface DataFilter<T> {

    boolean accept(T data);
}
