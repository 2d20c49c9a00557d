/*
 * Builds a grid field parameter container from a dynamic entry description, picking the container
 * kind from the entry's field type. createEntryParamContainer switches on the type, and each
 * private builder creates the concrete container. The builder then runs initEntryParamContainer to
 * copy the shared settings: the inherited ones first, then fixed, visible, features and hidden.
 * Only after that does it add the settings that belong to that type. The result is null when the
 * type is null or is not one of the handled kinds.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sit.sitbp.business.dynamic.grid.BasedataFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.DecimalFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.FieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.TextFieldParamContainer;

class FieldContainerFactory extends AbstractContainerFactory {


    protected FieldContainerFactory(EntityMetadata entityMetadata, Features features, DynamicEntry dynamicEntryDTO) {
        super(entityMetadata, features, dynamicEntryDTO);
    }

    @Override
    public FieldParamContainer createEntryParamContainer() {
        // A null type must return before the switch, because switching on a null enum throws
        // NullPointerException.
        if (dynamicEntryDTO.getFieldType() == null){
            return null;
        }
        FieldParamContainer entryParamContainer = null;
        // DECIMAL and AMOUNT share the decimal builder; any other type goes to default and the
        // method returns null.
        switch (dynamicEntryDTO.getFieldType()) {
            case DECIMAL:
            case AMOUNT:
                entryParamContainer = createDecimalFieldParamContainer();

                break;
            case TEXT:
                entryParamContainer = createTextFieldParamContainer();
                break;
            case BASE_DATA:
                entryParamContainer = createBasedataFieldParamContainer();
                break;
            default:
                break;
        }
        return entryParamContainer;
    }

    @Override
    protected void initEntryParamContainer(EntryParamContainer entryParamContainer) {
        // The superclass settings are applied first. The cast relies on the caller passing a
        // FieldParamContainer, which each builder in this class does.
        super.initEntryParamContainer(entryParamContainer);
        FieldParamContainer fieldParamContainer = (FieldParamContainer) entryParamContainer;
        fieldParamContainer.setFixed(dynamicEntryDTO.isFixed());
        fieldParamContainer.setVisible(dynamicEntryDTO.getVisible());
        fieldParamContainer.setFeatures(features);
        fieldParamContainer.setVisible(dynamicEntryDTO.getVisible());
        fieldParamContainer.setHidden(dynamicEntryDTO.isHidden());
    }

    private FieldParamContainer createDecimalFieldParamContainer() {
        DecimalFieldParamContainer fieldParamContainer = new DecimalFieldParamContainer();
        // Common settings go in before zero display, null handling, scale and precision, which
        // come straight from the entry description.
        initEntryParamContainer(fieldParamContainer);
        fieldParamContainer.setZeroShow(dynamicEntryDTO.isZeroShow());
        fieldParamContainer.setEnableNull(dynamicEntryDTO.isEnableNull());
        fieldParamContainer.setScale(dynamicEntryDTO.getScale());
        fieldParamContainer.setPrecision(dynamicEntryDTO.getPrecision());
        return fieldParamContainer;
    }

    private FieldParamContainer createTextFieldParamContainer() {
        TextFieldParamContainer fieldParamContainer = new TextFieldParamContainer();
        initEntryParamContainer(fieldParamContainer);
        fieldParamContainer.setMaxLength(dynamicEntryDTO.getMaxLength());
        return fieldParamContainer;
    }

    private FieldParamContainer createBasedataFieldParamContainer() {
        BasedataFieldParamContainer fieldParamContainer = new BasedataFieldParamContainer();
        initEntryParamContainer(fieldParamContainer);
        // The display property and referenced entity id are copied as given, with no check here
        // that either is set.
        fieldParamContainer.setDisplayProp(dynamicEntryDTO.getDisplayProp());
        fieldParamContainer.setBaseEntityId(dynamicEntryDTO.getBaseEntityId());
        return fieldParamContainer;
    }

}
