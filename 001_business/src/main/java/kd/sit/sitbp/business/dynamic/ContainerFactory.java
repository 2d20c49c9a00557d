/*
 * Selects the factory type for a dynamic column. Group columns get a GroupContainerFactory and all
 * others a FieldContainerFactory, each built with the same three arguments.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;

public class ContainerFactory {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private ContainerFactory() {
    }

    /**
     * 构造扩展列生产工厂的实例
     */
    public static SITContainerFactory createInstance(EntityMetadata entityMetadata, Features features,
                                                     DynamicEntry dynamicEntryDTO) {
        SITContainerFactory sitContainerFactory = null;

        if (dynamicEntryDTO.isGroupContainer()) {//分组字段
            sitContainerFactory = new GroupContainerFactory(entityMetadata, features, dynamicEntryDTO);
        } else {//普通字段
            sitContainerFactory = new FieldContainerFactory(entityMetadata, features, dynamicEntryDTO);
        }
        return sitContainerFactory;
    }
}
