/*
 * Logs how long named steps take. start records the nanosecond time for a step, and end logs the
 * elapsed milliseconds for that step. Every line is prefixed with the scene and owner, as in
 * [scene][owner].
 */
package kd.sit.sitbp.common.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;

/**
 * 耗时日志：start 记下步骤开始时间，end 记录该步骤的耗时
 */
public class EffectLogger {

    private final String prefix;

    private final Log log;

    /**
     * 步骤 - 开始时间（纳秒）
     */
    private final Map<String, Long> startTimes = new HashMap<>(8);

    /**
     * @param scene 场景
     * @param owner 调用方
     * @param log   输出日志
     */
    public EffectLogger(String scene, String owner, Log log) {
        this.prefix = "[" + scene + "][" + owner + "] ";
        this.log = log;
    }

    public void start(String step) {
        startTimes.put(step, System.nanoTime());
    }

    public void end(String step) {
        // Removing the entry lets the same step be timed again. An end without a matching start
        // logs a note instead of failing.
        Long start = startTimes.remove(step);
        if (start == null) {
            log.info(prefix + step + " end without start");
            return;
        }
        // Nanoseconds are divided by 1,000,000 to give whole milliseconds, so 2,500,000 ns is
        // logged as 2 ms.
        log.info(prefix + step + " cost " + (System.nanoTime() - start) / 1000000L + " ms");
    }

    public void log(String message) {
        log.info(prefix + message);
    }
}
