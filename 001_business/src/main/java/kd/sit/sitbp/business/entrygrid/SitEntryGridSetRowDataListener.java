/*
 * Drops cell values for rows past a recorded row count from an entry-grid row-data event, then
 * deletes those rows from the model. A per-entry count is read from the page cache, falling back
 * to the entry's current row count, and each value whose zero-based row index reaches that count
 * is removed. Columns left with no values are dropped from the event. Implementing the interface
 * is enough to get this behaviour, since the handler is a default method.
 */
package kd.sit.sitbp.business.entrygrid;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public interface SitEntryGridSetRowDataListener extends EntryGridSetRowDataListener {

    Log LOGGER = LogFactory.getLog(SitEntryGridSetRowDataListener.class);

    @Override
    default void entryGridSetRowData(EntryGridSetRowDataEvent evt) {
        Map<String, List<Tuple<Integer, Object>>> columnMap = evt.getValues();
        // The entry key, view and model all come from the grid, so any other event source is
        // ignored.
        if (CollectionUtils.isEmpty(columnMap) || !(evt.getSource() instanceof EntryGrid)) {
            return;
        }

        int preRowSize = 0;
        EntryGrid entryGrid = (EntryGrid) evt.getSource();

        IFormView formView = entryGrid.getView();
        // The cache key is the entry key followed by "preRowSize", so each entry grid keeps its
        // own count.
        String preRowSizeStr = formView.getPageCache().get(entryGrid.getEntryKey() + "preRowSize");

        if (HRStringUtils.isNotEmpty(preRowSizeStr)) {
            preRowSize = Integer.parseInt(preRowSizeStr);
        }

        // This flag is only logged and does not change the filtering.
        String isUpdateView = formView.getPageCache().get("BOS.setRowDataByNumberUpdateView");

        LOGGER.info("SitEntryGridSetRowDataListener.entryGridSetRowData: the preRowSize is {}, rowSize is {}, and isUpdateView is {}",
                preRowSize,
                entryGrid.getModel().getEntryEntity(entryGrid.getEntryKey()).size(),
                isUpdateView);

        // A missing or zero cached count falls back to the current row count; with a count of 5,
        // indexes 0 to 4 are kept and index 5 is cut.
        preRowSize = preRowSize > 0 ? preRowSize : entryGrid.getModel().getEntryEntity(entryGrid.getEntryKey()).size();

        Set<Integer> outIndexes = new HashSet<>(16);
        Iterator<Map.Entry<String, List<Tuple<Integer, Object>>>> columnIterator = columnMap.entrySet().iterator();

        Map.Entry<String, List<Tuple<Integer, Object>>> entry;
        // 比较前一次行数，过滤出超过行时的数据
        for (; columnIterator.hasNext();) {
            entry = columnIterator.next();
            List<Tuple<Integer, Object>> itemValueList = entry.getValue();
            if (CollectionUtils.isEmpty(itemValueList)){
                continue;
            }

            Iterator<Tuple<Integer, Object>> itemValueIterator = itemValueList.iterator();
            for (; itemValueIterator.hasNext();) {
                Tuple<Integer, Object> tuple = itemValueIterator.next();
                Integer seq = tuple.item1;
                // 说明要超过了，这里进行去除
                if (seq + 1 > preRowSize) {
                    outIndexes.add(seq);
                    // Removing through the iterator edits the event's own list in place, so the
                    // trimmed values are what the grid receives.
                    itemValueIterator.remove();
                }
            }

            if (itemValueList.isEmpty()) {
                // 移除这一列
                columnIterator.remove();
            }
        }

        // The set holds each cut row once even when several columns cut the same row.
        int[] outIndexArr = outIndexes.stream().mapToInt(Integer::intValue).toArray();

        if (outIndexArr != null) {
            // 移除超出行
            AbstractFormDataModel model = (AbstractFormDataModel) entryGrid.getModel();
            model.deleteEntryRows(entryGrid.getEntryKey(), outIndexArr);
        }

    }

}
