/*
 * Checks that a data object has values for a given list of required fields. It collects the
 * localized display names of the blank ones into a single joined message.
 */
package kd.sit.sitbp.business.helper.mandatory;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

/**
 * @ClassName: MandatoryHelper
 *
 */
public class MandatoryHelper {

    private MandatoryHelper() {
    }

    /**
     * 校验单据头必录字段
     */
    public static StringJoiner checkMandatoryField(DynamicObject currDy,
                                                   List<String> mandatoryFields) {
        // The joiner uses the enum's stop sign as delimiter. With no missing fields nothing is
        // added, so the result's length stays zero, which a caller can test.
        StringJoiner errMandatoryField = new StringJoiner(SInsuranceInfoEnum.COMMON_STOP_SIGN.getErrInfo());
        if (CollectionUtils.isEmpty(mandatoryFields)) {
            return errMandatoryField;
        }
        DataEntityPropertyCollection properties = currDy.getDataEntityType().getProperties();
        for (String mandatoryField : mandatoryFields) {
            IDataEntityProperty iDataEntityProperty;
            // Field names that are not properties of the object's entity type are skipped without
            // any message.
            if ((iDataEntityProperty = properties.get(mandatoryField)) != null) {
                // A field is flagged when it is a basedata field with an empty object, or a
                // multi-basedata field with an empty collection. Otherwise the last check runs:
                // the field is also flagged when its string value is empty, and this check applies
                // to every property type.
                boolean isInValid = (iDataEntityProperty instanceof BasedataProp && HRObjectUtils.isEmpty(currDy.getDynamicObject(mandatoryField))) || (iDataEntityProperty instanceof MulBasedataProp && CollectionUtils.isEmpty(currDy.getDynamicObjectCollection(mandatoryField))) || HRStringUtils.isEmpty(currDy.getString(mandatoryField));
                if (isInValid) {
                    LocaleString displayName = iDataEntityProperty.getDisplayName();
                    // Each missing field's localized display name is wrapped by the quotes message
                    // template before being joined.
                    errMandatoryField.add(SInsuranceInfoEnum.COMMON_QUOTES.getErrInfo(new Object[]{displayName.getLocaleValue()}));
                }
            }
        }
        return errMandatoryField;
    }

}
