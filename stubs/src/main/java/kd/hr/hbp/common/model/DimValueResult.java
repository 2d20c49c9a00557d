/* Stand-in for the HR base platform class kd.hr.hbp.common.model.DimValueResult: a permission-dimension answer, either "all values" or a set of value ids. */
package kd.hr.hbp.common.model;

import java.util.HashSet;
import java.util.Set;

public class DimValueResult {
    private boolean all;
    private Set<String> dimValueIds = new HashSet<>();

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public Set<String> getDimValueIds() {
        return dimValueIds;
    }

    public void setDimValueIds(Set<String> dimValueIds) {
        this.dimValueIds = dimValueIds;
    }
}
