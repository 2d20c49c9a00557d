/*
 * A factory for group entries that keeps the shared constructor state but never yields a
 * container: createEntryParamContainer always returns null, so callers must handle a null result.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;

public class GroupContainerFactory extends AbstractContainerFactory {

    public GroupContainerFactory(EntityMetadata entityMetadata, Features features, DynamicEntry dynamicEntryDTO) {
        super(entityMetadata, features, dynamicEntryDTO);
    }

    @Override
    public EntryParamContainer createEntryParamContainer() {
        return null;
    }

}
