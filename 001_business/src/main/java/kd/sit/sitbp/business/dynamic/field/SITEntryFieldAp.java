/*
 * An entry column layout that marks the first generated column as fixed when the field is frozen.
 */
package kd.sit.sitbp.business.dynamic.field;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.control.EntryFieldAp;

public class SITEntryFieldAp extends EntryFieldAp {

    private static final long serialVersionUID = 2623818041660247874L;


    @Override
    public List<Object> createColumns() {
        List<Object> columns = super.createColumns();
        // Expects the superclass to return at least one column whose first element is a map; an
        // empty list would throw here.
        Map<String,Object> colInfo = (Map) columns.get(0);
        //如果冻结
        if (isFreeze()) {
            colInfo.put("isFixed", Boolean.valueOf(true));
        }
        return columns;
    }
}
