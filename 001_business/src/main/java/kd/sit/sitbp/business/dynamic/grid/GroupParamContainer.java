/*
 * Groups entry-grid columns under one header. It holds an ordered list of child field or group
 * containers, so groups can nest, and builds only the group control itself from its own key, name,
 * hidden flag and text alignment.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.EntryFieldGroupAp;

public class GroupParamContainer extends EntryParamContainer {
    private static final long serialVersionUID = -1534946578264193393L;
    private List<EntryParamContainer> child = new ArrayList<>(10);


    /**
     * Only group or field containers are accepted; any other type, or null, is rejected with false
     * and the list stays unchanged.
     */
    public boolean addChild(EntryParamContainer child){
        if(child instanceof GroupParamContainer || child instanceof FieldParamContainer) {
            return this.child.add(child);
        }
        return false;
    }

    /**
     * Returns the live list, so changes a caller makes through it alter this group's children
     * directly.
     */
    public List<EntryParamContainer> getChild() {
        return child;
    }

    /**
     * 构建分组控件
     */
    public EntryFieldGroupAp createGroupAp(){
        // The key comes from getKey() rather than getOrGenKey(), and no child controls are
        // attached here.
        EntryFieldGroupAp groupAp = new EntryFieldGroupAp();
        groupAp.setKey(this.getKey());
        groupAp.setName(new LocaleString(this.getName()));
        groupAp.setHidden(this.isHidden());
        //文字排列
        groupAp.setTextAlign(this.getTextAlign());
        return groupAp;
    }

}
