/* Stand-in for the HR base platform class kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO: holds the parameter values of a formula calculation, one mutable map per parameter id. */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CalAllParamVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, Map<String, Object>> paramIdToParamMap = new HashMap<>();

    public Map<String, Map<String, Object>> getParamIdToParamMap() {
        return paramIdToParamMap;
    }

    public void setParamIdToParamMap(Map<String, Map<String, Object>> paramIdToParamMap) {
        this.paramIdToParamMap = paramIdToParamMap;
    }
}
