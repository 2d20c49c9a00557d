/*
 * Checks BatchResult, which keeps a success list and a failure list of items beside a batch
 * success flag, status and message. The tests move items between the lists, add typed failures and
 * merge results. Each then reads the lists, the status checks and the toMap output. Person has no
 * equals, so list assertions compare instances by identity, which is why the fields a and b are
 * reused.
 */
package kd.sit.sitbp.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sit.sitbp.common.api.StatusInfo;

class BatchResultTest {

    public static class Person {
        private final String name;

        Person(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each constant pairs a failure status with a MessageFormat template; SOFT at 150 sits below
     * an empty batch's status of 200, and HARD at 400 sits above it.
     */
    enum Check implements StatusInfo {
        SOFT(150, "{0}已跳过"), HARD(400, "{0}不合法");

        private final int status;
        private final String text;

        Check(int status, String text) {
            this.status = status;
            this.text = text;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return text;
        }

        public String loadKDString(Object... params) {
            return MessageFormat.format(text, params);
        }
    }

    private final Person a = new Person("a");
    private final Person b = new Person("b");

    @Test
    void movesAnItemToTheFailuresAndReportsItInTheMap() {
        BatchResult<Person> result = new BatchResult<>(true, new ArrayList<>(Arrays.asList(a, b)));
        result.successItemToFail(b, "bad");
        // c was never in the batch, so this call must leave both lists and the status unchanged.
        result.successItemToFail(new Person("c"), "not in the batch");

        assertEquals(Collections.singletonList(b), result.getFailResult());
        assertEquals(Collections.singletonList(a), result.getSuccessResult());
        assertEquals(400, result.getStatus());

        // toMap(true) lists success entries before failures; each entry carries the item's name
        // and a success flag, and failures also carry their message and status.
        Map<String, Object> map = result.toMap(true);
        assertEquals(Boolean.TRUE, map.get("success"));
        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
        assertEquals(2, data.size());
        assertEquals("a", data.get(0).get("name"));
        assertEquals(Boolean.TRUE, data.get(0).get("success"));
        assertEquals("b", data.get(1).get("name"));
        assertEquals(Boolean.FALSE, data.get(1).get("success"));
        assertEquals("bad", data.get(1).get("message"));
        assertEquals(400, data.get(1).get("status"));
        assertFalse(result.toMap(false).containsKey("data"));
    }

    @Test
    void splitsFailuresAtErrorAndRaisesTheBatchStatus() {
        BatchResult<Person> result = new BatchResult<>(true, new ArrayList<>());
        assertEquals(200, result.getStatus());
        result.addFailItem(a, Check.SOFT, "a");
        // 低于 INFO 的状态不会拉低整体状态
        assertEquals(200, result.getStatus());
        result.addFailItem(b, Check.HARD, "b");
        assertEquals(400, result.getStatus());

        // a failed only at 150, so successResult() still counts it while failResult() holds just
        // b; the raw failure record keeps a's formatted message.
        assertEquals(Collections.singletonList(a), result.successResult());
        assertEquals(Collections.singletonList(b), result.failResult());
        assertEquals(Collections.singletonList(a), result.failDataGroupByStatus().get(150));
        assertEquals("a已跳过", result.getFailResultOriginal().get(0).getMessage());
        assertEquals(Collections.singletonList(b), result.failDataGroupByMsg().get("b不合法"));

        // The mapper returns empty maps, so the success flag in each entry is added by toMap
        // itself: true for a and false for b.
        Map<String, Object> converted = result.toMap(ele -> new java.util.HashMap<>(), BatchResult.DATA_CASE_FAIL, true);
        List<Map<String, Object>> data = (List<Map<String, Object>>) converted.get("data");
        assertEquals(Boolean.TRUE, data.get(0).get("success"));
        assertEquals(Boolean.FALSE, data.get(1).get("success"));
    }

    @Test
    void readsTheStatusScale() {
        BatchResult<Person> failed = new BatchResult<>(false, Collections.singletonList(a));
        // 失败且未设置状态：未知失败
        assertTrue(failed.isFailForUnKnown());
        assertFalse(failed.isEqualSuccess());
        // 状态在 DEBUG 与 INFO 之间：视同成功，可以继续
        failed.setStatus(150);
        assertTrue(failed.isEqualSuccess());
        assertTrue(failed.isContinue());
        // 300 still allows continuing but 400 does not, so the limit for isContinue lies between
        // those two statuses.
        failed.setStatus(300);
        assertFalse(failed.isEqualSuccess());
        assertTrue(failed.isContinue());
        failed.setStatus(400);
        assertFalse(failed.isContinue());
        assertEquals(Collections.singletonList(a), failed.failResult());
    }

    @Test
    void buildsFromABaseResultAndMerges() {
        BatchResult<Person> fromFail = BatchResult.fromBaseResult(BaseResult.fail("down"));
        assertFalse(fromFail.isSuccess());
        assertEquals(400, fromFail.getStatus());
        assertEquals("down", fromFail.getMessage());

        BatchResult<Person> fromSuccess = BatchResult.fromBaseResult(BaseResult.success(Arrays.asList(a, b)));
        assertEquals(Arrays.asList(a, b), fromSuccess.getSuccessResult());

        BatchResult<Person> total = new BatchResult<>(true, new ArrayList<>());
        // Merging adds the other side's success items and lets a failing part set the total's
        // flag, status and message.
        total.merge(fromSuccess);
        total.merge(fromFail);
        assertFalse(total.isSuccess());
        assertEquals(400, total.getStatus());
        assertEquals("down", total.getMessage());
        assertEquals(Arrays.asList(a, b), total.getSuccessResult());
        // messageFromRight(n) keeps the last n characters: down with 2 gives wn, and a message
        // shorter than n, as stop with 10 below, comes back whole.
        assertEquals("wn", total.messageFromRight(2));

        BatchResult<Person> all = new BatchResult<>(true, new ArrayList<>(Arrays.asList(a, b)));
        all.successToFail("stop", true);
        assertFalse(all.isSuccess());
        assertEquals(Arrays.asList(a, b), all.getFailResult());
        assertEquals("stop", all.messageFromRight(10));
    }
}
