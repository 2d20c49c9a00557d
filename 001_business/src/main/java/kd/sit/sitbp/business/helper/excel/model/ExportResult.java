/*
 * Collects how many data rows an export wrote, plus its messages; the atomic counter and the
 * copy-on-write list let several writer threads update it without locking.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 导出结果：已写入的数据行数与提示信息
 */
public class ExportResult {

    private final AtomicInteger dealCount = new AtomicInteger();
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public void addMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    // 写入一行数据后计数
    public int incrementAndGet() {
        // Returns the count after adding one, so the first row written yields 1.
        return dealCount.incrementAndGet();
    }

    public int dealNum() {
        return dealCount.get();
    }
}
