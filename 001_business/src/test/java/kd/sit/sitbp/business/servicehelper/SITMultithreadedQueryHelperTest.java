/*
 * Tests for SITMultithreadedQueryHelper, which loads rows for a long id list in batches of 500 and
 * joins the batches in order. setUp runs once and saves 1300 rows, but only the first 1200 ids are
 * queried, so rows outside the list must never appear. The last test checks that pool threads see
 * the submitting thread's RequestContext.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sit.sitbp.business.threadpool.SITThreadPoolFactory;

class SITMultithreadedQueryHelperTest {

    /**
     * Ids of the first 1200 saved rows, in save order; shared by all tests and filled once in
     * setUp.
     */
    private static final List<Long> IDS = new ArrayList<>();

    @BeforeAll
    static void setUp() {
        DataStore.clear();
        MainEntityType type = new MainEntityType("tmq_row");
        type.addProp("name", new TextProp());
        EntityMetadataCache.register(type);
        DynamicObject[] rows = new DynamicObject[1300];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new DynamicObject(type);
            rows[i].set("name", "r" + i);
        }
        SaveServiceHelper.save(rows);
        for (int i = 0; i < 1200; i++) {
            IDS.add((Long) rows[i].getPkValue());
        }
    }

    @Test
    void loadsLongIdListInChunks() throws InterruptedException {
        // With 1200 ids the batches are 0–499, 500–999 and 1000–1199; "id desc" sorts inside each
        // batch only, so result[0] is IDS[499], result[499] is IDS[0] and result[1000] is
        // IDS[1199].
        DynamicObject[] result = SITMultithreadedQueryHelper.getInstance().getData("tmq_row", "id,name", IDS, "id desc");
        assertEquals(1200, result.length);
        // 每批 500 个 id 各自倒序，批次按顺序拼接
        assertEquals(IDS.get(499), result[0].getPkValue());
        assertEquals(IDS.get(0), result[499].getPkValue());
        assertEquals(IDS.get(999), result[500].getPkValue());
        assertEquals(IDS.get(1199), result[1000].getPkValue());
        assertEquals(IDS.get(1000), result[1199].getPkValue());
    }

    @Test
    void appliesExtraFilterAndEmptyIdList() throws InterruptedException {
        // The extra filter drops the single row named r600, leaving 1199 of the 1200 ids; an empty
        // id list returns an empty array, not null.
        DynamicObject[] result = SITMultithreadedQueryHelper.getInstance().getData("tmq_row", "id,name", IDS,
                new QFilter("name", "!=", "r600"), "id");
        assertEquals(1199, result.length);
        assertEquals(0, SITMultithreadedQueryHelper.getInstance()
                .getData("tmq_row", "id", Collections.emptyList(), null).length);
    }

    @Test
    void aFailedBatchIsNotReturnedAsEmptyData() {
        assertThrows(KDBizException.class, () -> SITMultithreadedQueryHelper.getInstance()
                .getData("tmq_nosuch", "id", IDS, null));
    }

    /**
     * Twelve submissions with a different current user each time; each task must report the user
     * id set just before it was submitted.
     */
    @Test
    void poolThreadsRunInCallersContext() throws Exception {
        // 线程池的线程被复用时也使用提交方当前的上下文
        for (long user = 1; user <= 12; user++) {
            RequestContext.get().setCurrUserId(user);
            assertEquals(user, (long) SITThreadPoolFactory.getMultithreadedQueryThreadpool()
                    .submit(() -> RequestContext.get().getCurrUserId()).get());
        }
    }
}
