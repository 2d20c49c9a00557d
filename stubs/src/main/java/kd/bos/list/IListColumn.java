/* Stand-in for the Kingdee Cosmic platform interface kd.bos.list.IListColumn: a column of a list grid (caption, field key, display order). */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public interface IListColumn {

    LocaleString getCaption();

    String getListFieldKey();

    int getSeq();
}
