/*
 * Runs one query as a Callable so that several can run in parallel, counting down a shared
 * CountDownLatch when it ends so that a caller waiting on the latch knows every task has finished.
 */
package kd.sit.sitbp.business.servicehelper.task;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 分批查询任务：查询一批数据，结束时（无论成败）计数减一
 */
public class MultithreadedQueryTask implements Callable<DynamicObject[]> {

    private final String entityName;
    private final String selectProperties;
    private final QFilter[] filters;
    private final String orderBy;
    private final CountDownLatch latch;

    public MultithreadedQueryTask(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                  CountDownLatch latch) {
        this.entityName = entityName;
        this.selectProperties = selectProperties;
        this.filters = filters;
        this.orderBy = orderBy;
        this.latch = latch;
    }

    @Override
    public DynamicObject[] call() {
        try {
            DynamicObject[] result = new HRBaseServiceHelper(entityName).query(selectProperties, filters, orderBy);
            // A null result becomes an empty array, so callers can iterate over it without a null
            // check.
            return result == null ? new DynamicObject[0] : result;
        } finally {
            // In finally so that a failed query still counts down; without it, a thread waiting on
            // the latch could block forever.
            latch.countDown();
        }
    }
}
