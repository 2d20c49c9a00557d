/*
 * A grid node that groups field columns under one EntryFieldContainerAp and keeps its children in
 * insertion order. The helper turns each child into an item of the ap this node creates.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.EntryFieldContainerAp;

public class FieldContainerParamContainer extends EntryParamContainer {

    private static final long serialVersionUID = -1534946578264100393L;

    /**
     * 子集
     */
    private List<EntryParamContainer> child;

    public FieldContainerParamContainer(){
        // The list is created up front, so getChild never returns null. It is the live list, and
        // adding through it skips the type check in addChild.
        child = new ArrayList<>(10);
    }

    /**
     * 添加子节点
     * @param child 子容器节点
     * @return true-成功  false-失败
     */
    public boolean addChild(EntryParamContainer child){
        // Only nested field containers and field columns are accepted. Anything else, null
        // included, returns false and is not added.
        if(!(child instanceof FieldContainerParamContainer) && !(child instanceof FieldParamContainer)){
            return false;
        }
        return this.child.add(child);
    }

    public List<EntryParamContainer> getChild() {
        return child;
    }

    /**
     * 创建EntryFieldContainerAp
     * @return EntryFieldContainerAp
     */
    public EntryFieldContainerAp createContainerAp(){
        EntryFieldContainerAp containerAp = new EntryFieldContainerAp();
        containerAp.setKey(this.getKey());
        containerAp.setName(new LocaleString(this.getName()));
        containerAp.setHidden(this.isHidden());
        return containerAp;
    }
}
