/* Stand-in for the Kingdee Cosmic platform interface kd.bos.dataentity.metadata.IDataEntityType: an entity or row type seen through its properties. */
package kd.bos.dataentity.metadata;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getAlias();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    List<IDataEntityProperty> getJsonSerializerProperties();
}
