package kd.sit.sitbp.common.util;

import java.util.List;

import com.google.common.collect.Lists;

/**
 * 列表工具
 */
public final class SITListUtil {

    private SITListUtil() {
    }

    /**
     * 按固定大小切分列表，最后一段可能不足 size
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        // Guava returns consecutive sublist views, e.g. 5 elements with size 2 give lengths 2, 2
        // and 1. size must be positive.
        return Lists.partition(list, size);
    }
}
