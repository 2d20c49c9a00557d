/* Stand-in for the Kingdee Cosmic platform interface kd.bos.entity.datamodel.IDataModel: the data model of an open page, over its data record. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObjectCollection getEntryEntity(String entryKey);
}
