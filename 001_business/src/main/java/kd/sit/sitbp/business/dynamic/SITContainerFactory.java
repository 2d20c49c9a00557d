/*
 * The contract for factories that turn a dynamic entry description into an entry parameter
 * container.
 */
package kd.sit.sitbp.business.dynamic;

import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;

public interface SITContainerFactory {
    EntryParamContainer createEntryParamContainer();
}
