/*
 * Loads records of an entity by primary key in parallel. SITListUtil.split divides the id list
 * with a size argument of 500. Each batch becomes a MultithreadedQueryTask whose filter is an id
 * "in" test joined with the caller's filter, and it runs on the shared multithreaded query pool.
 * The batch results are concatenated in batch order. The single instance is reached through
 * getInstance and created by a nested holder class on first use.
 */
package kd.sit.sitbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.business.servicehelper.task.MultithreadedQueryTask;
import kd.sit.sitbp.business.threadpool.SITThreadPoolFactory;
import kd.sit.sitbp.common.util.SITListUtil;

import org.apache.commons.lang.ArrayUtils;

public class SITMultithreadedQueryHelper {
    protected static final Log logger = LogFactory.getLog(SITMultithreadedQueryHelper.class);

    public static SITMultithreadedQueryHelper getInstance(){
        return SITMultithreadedQueryHelperHolder.SERVICE;
    }

    /**
     * One latch sized to the batch count is passed to every task, and the caller waits on it.
     */
    public DynamicObject[] getData(String entityName, String selectProperties, List<Long> pkIds, QFilter filter, String orderBy) throws InterruptedException {
        DynamicObject[] coll = null;
        List<List<Long>> splitIds = SITListUtil.split(pkIds, 500);
        int num = splitIds.size();
        CountDownLatch latch = new CountDownLatch(num);
        List<Future<DynamicObject[]>> futureList = new ArrayList<>(num);
        for (List<Long> splitIdList : splitIds){
            QFilter subFilter = new QFilter("id", "in", splitIdList);
            subFilter.and(filter);
            MultithreadedQueryTask task = new MultithreadedQueryTask(entityName,selectProperties, new QFilter[]{subFilter},orderBy, latch);
            Future<DynamicObject[]> future = SITThreadPoolFactory.getMultithreadedQueryThreadpool().submit(task);
            futureList.add(future);
        }
        try {
            // Waits at most ten minutes. On timeout every future is cancelled with interruption
            // and a KDBizException is raised. An interrupt during the wait propagates as
            // InterruptedException.
            boolean flag = latch.await(10, TimeUnit.MINUTES);
            if (!flag) {
                futureList.forEach(future -> future.cancel(true));
                throw new KDBizException(ResManager.loadKDString("分批查询超时。", "SITMultithreadedQueryHelper_0",
                        "sit-sitbp-business", new Object[0]));
            }
            // Futures are read in submission order, so the combined array keeps batch order. A
            // task failure arrives as ExecutionException and is logged and rethrown as
            // KDBizException.
            for (Future<DynamicObject[]> future : futureList){
                if (coll == null){
                    coll = future.get();
                }else {
                    coll = (DynamicObject[]) ArrayUtils.addAll(coll,future.get());
                }
            }
        } catch (ExecutionException e) {
            logger.error(e);
            throw new KDBizException(ResManager.loadKDString("分批查询失败。", "SITMultithreadedQueryHelper_1",
                    "sit-sitbp-business", new Object[0]));
        }
        // coll stays null only when no batch was submitted, and an empty array is returned in that
        // case.
        return coll == null ? new DynamicObject[0] : coll;
    }

    public DynamicObject[] getData(String entityName,String selectProperties, List<Long> pkIds,String  orderBy) throws InterruptedException {
        return getData(entityName,selectProperties,pkIds,null,orderBy);
    }

    private static class SITMultithreadedQueryHelperHolder{
        private static final SITMultithreadedQueryHelper SERVICE = new SITMultithreadedQueryHelper();
    }
}
