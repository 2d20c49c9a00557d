/*
 * Supplies tree nodes for the formula editor and inputs for tax calculation for one family of
 * items, through abstract hooks that each subclass fills in, plus shared helpers. A subclass says
 * whether it applies, and where it ranks, through match and seq, given a country, app, category
 * and condition map. rootWithAllNode feeds the editor, while queryCalElements, genCalItemVO and
 * resolveParams serve the calculation side. The build helpers assemble TreeNodeItem objects, and
 * uniCodeResolver forms unique item codes from the subclass's prefix.
 */
package kd.sit.sitbp.business.formula.builder;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;

/**
 * 公式项目构建器基类：为公式编辑器提供节点，为算税准备计算项及参数值
 */
public abstract class BaseFormulaNodeItemBuilder {

    /**
     * Created on the first call to uniCodeResolver() and reused afterwards, so uniCodePrefix() is
     * read once per builder instance and a prefix that changes later is not picked up.
     */
    private UniCodeResolver uniCodeResolver;

    /**
     * 项目唯一编码前缀
     */
    public abstract String uniCodePrefix();

    /**
     * 构建器的顺序
     */
    public abstract int seq(Long country, String appId, Long category, Map<String, Object> cond);

    /**
     * 是否适用
     */
    public abstract boolean match(Long country, String appId, Long category, Map<String, Object> cond);

    /**
     * 根节点及其下所有节点
     */
    public abstract List<TreeNodeItem> rootWithAllNode(Long country, String appId, Long category, Map<String, Object> cond);

    /**
     * 为公式引用的项目生成计算项，放入 唯一编码 - 计算项
     */
    public abstract void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> itemKeys,
                                      Map<String, CalItemVO> uniqueCodeCalItemMap, TaxCalContext taxCalContext);

    /**
     * 把项目值放入 paramId 对应的参数
     */
    public abstract void resolveParams(CalAllParamVO paramVO, Set<String> itemKeys, TaxCalContext taxCalContext,
                                       TaxTaskEntity taskEntity, Long catId, String paramId, TaxCalUnit taxCalUnit);

    /**
     * 批量加载算税需要的数据
     */
    public abstract void queryCalElements(TaxCalContext taxCalContext, TaxTaskEntity taskEntity,
                                          Map<String, TaxCalUnit> taxCalUnitMap, Set<String> items);

    /**
     * Sets only type, id, parent id and name, leaving the unique code and data type unset; the
     * six-argument overload starts from this one and adds those two.
     */
    protected TreeNodeItem build(String type, String id, String parentId, String name) {
        TreeNodeItem item = new TreeNodeItem();
        item.setType(type);
        item.setId(id);
        item.setParentId(parentId);
        item.setName(name);
        return item;
    }

    protected TreeNodeItem build(String type, String id, String parentId, String name, String uniqueCode,
                                 DataTypeEnum dataType) {
        TreeNodeItem item = build(type, id, parentId, name);
        item.setUniqueCode(uniqueCode);
        item.setDataType(dataType);
        return item;
    }

    /**
     * Lazy and unsynchronized, so two threads making the first call at the same moment may each
     * build a resolver.
     */
    protected UniCodeResolver uniCodeResolver() {
        if (uniCodeResolver == null) {
            uniCodeResolver = new UniCodeResolver(uniCodePrefix());
        }
        return uniCodeResolver;
    }

    /**
     * 项目唯一编码：前缀_项目标识
     */
    public static class UniCodeResolver {

        private final String prefix;

        UniCodeResolver(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Joins prefix and key with an underscore: prefix "tax" and key "salary" give
         * "tax_salary", and a null key gives "tax_null" through string concatenation.
         */
        public String uniCode(String objKey) {
            return prefix + "_" + objKey;
        }
    }
}
