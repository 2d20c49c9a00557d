/*
 * Base for factories that build an EntryParamContainer from a dynamic column description. The
 * entity metadata, features and dynamic entry are fixed at construction. Subclasses implement
 * createEntryParamContainer and can call initEntryParamContainer to fill the shared display
 * settings.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;

abstract class AbstractContainerFactory implements SITContainerFactory {

    /**
     * 数据库模型（表、字段的描述）
     */
    protected EntityMetadata entityMetadata;

    /**
     * 特性包
     */
    protected Features features;

    /**
     * 动态扩展列的描述对象
     */
    protected DynamicEntry dynamicEntryDTO;

    protected AbstractContainerFactory(EntityMetadata entityMetadata, Features features,
                                       DynamicEntry dynamicEntryDTO) {
        super();
        this.entityMetadata = entityMetadata;
        this.features = features;
        this.dynamicEntryDTO = dynamicEntryDTO;
    }

    /**
     * 根据动态扩展的配置信息，返回EntryParamContainer的扩展容器
     */
    @Override
    public abstract EntryParamContainer createEntryParamContainer();

    /**
     * 初始化EntryParamContainer
     */
    protected void initEntryParamContainer(EntryParamContainer entryParamContainer) {
        entryParamContainer.setKey(dynamicEntryDTO.getKey());
        entryParamContainer.setName(dynamicEntryDTO.getName());
        entryParamContainer.setWidth(dynamicEntryDTO.getWidth());
        entryParamContainer.setLock(dynamicEntryDTO.getLock());
        entryParamContainer.setEntityMetadata(entityMetadata);
        entryParamContainer.setTextAlign(dynamicEntryDTO.getTextAlign());
    }
}
