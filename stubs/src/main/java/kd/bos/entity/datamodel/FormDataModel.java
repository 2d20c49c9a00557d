/* Stand-in's plain implementation of the Kingdee Cosmic platform class kd.bos.entity.datamodel.AbstractFormDataModel: a page's data model over the record it is given. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
