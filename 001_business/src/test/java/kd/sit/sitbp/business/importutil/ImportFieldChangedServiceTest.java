/*
 * Tests ImportFieldChangedService, which, during an override import, loads the stored rows that
 * the imported entities point to by id and reports whether given fields differ from them. setUp
 * clears the store, registers t7_country and saves two rows so that they get real ids. Each test
 * builds imported entities carrying those ids and creates one service per batch through
 * createInstanceForImport. It then queries that service per entity with a list of field names.
 */
package kd.sit.sitbp.business.importutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 覆盖引入时固定字段是否被修改
 */
class ImportFieldChangedServiceTest {

    /**
     * These fields are reassigned in every setUp, so each test sees freshly saved rows.
     */
    private MainEntityType type;
    private long chinaId;
    private long otherId;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        type = new MainEntityType("t7_country");
        type.addProp("number", new TextProp());
        type.addProp("name", new TextProp());
        EntityMetadataCache.register(type);
        // Rows are saved with id 0 and get their ids from the save, which is why the ids are read
        // back only afterwards.
        DynamicObject china = row(0L, "001", "A");
        DynamicObject other = row(0L, "002", "C");
        SaveServiceHelper.save(new DynamicObject[]{china, other});
        chinaId = china.getLong("id");
        otherId = other.getLong("id");
    }

    /**
     * An id of 0 marks a row that has no stored counterpart; any other id refers to a row saved in
     * setUp.
     */
    private DynamicObject row(long id, String number, String name) {
        DynamicObject dy = new DynamicObject(type);
        dy.set("id", id);
        dy.set("number", number);
        dy.set("name", name);
        return dy;
    }

    /**
     * The service takes the import type from this option variable; a blank option, as in the
     * second test, means no override.
     */
    private static OperateOption importOption(String importType) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(ImportFieldChangedService.IMPORT_TYPE, importType);
        return option;
    }

    @Test
    void overrideImportTellsWhichFixedFieldsChanged() {
        ExtendedDataEntity imported = new ExtendedDataEntity(row(chinaId, "001", "B"));
        ExtendedDataEntity same = new ExtendedDataEntity(row(otherId, "002", "C"));
        ImportFieldChangedService service = ImportFieldChangedService.createInstanceForImport(
                importOption("override"), new ExtendedDataEntity[]{imported, same});

        // Stored name A against imported B gives true, while number 001 is identical and gives
        // false.
        assertTrue(service.checkFixedFieldChangedWhenImport(imported, Collections.singletonList("name")));
        assertFalse(service.checkFixedFieldChangedWhenImport(imported, Collections.singletonList("number")));
        // A row whose values all match its stored row reports no change for any field.
        assertFalse(service.checkFixedFieldChangedWhenImport(same, Arrays.asList("number", "name")));
        Map<Long, DynamicObject> china = service.getImportDyMapForChina();
        // Although both rows were passed in the batch, the map holds only chinaId, and its value
        // is the stored row with name A, not the imported B.
        assertEquals(Collections.singleton(chinaId), china.keySet());
        assertEquals("A", china.get(chinaId).getString("name"));
    }

    @Test
    void withoutOverrideNothingCountsAsChanged() {
        ExtendedDataEntity imported = new ExtendedDataEntity(row(chinaId, "001", "B"));
        ImportFieldChangedService service = ImportFieldChangedService.createInstanceForImport(
                OperateOption.create(), new ExtendedDataEntity[]{imported});

        // Without an override type, a real change still reports false and no map of stored rows is
        // built.
        assertFalse(service.checkFixedFieldChangedWhenImport(imported, Collections.singletonList("name")));
        assertNull(service.getImportDyMapForChina());
        // An empty batch and a null option each give no service at all, so callers must check for
        // null.
        assertNull(ImportFieldChangedService.createInstanceForImport(importOption("override"), new ExtendedDataEntity[0]));
        assertNull(ImportFieldChangedService.createInstanceForImport(null, new ExtendedDataEntity[]{imported}));
    }

    @Test
    void newRowOfOverrideNewImportHasNothingToCompare() {
        ExtendedDataEntity fresh = new ExtendedDataEntity(row(0L, "003", "D"));
        ExtendedDataEntity imported = new ExtendedDataEntity(row(chinaId, "001", "B"));
        ImportFieldChangedService service = ImportFieldChangedService.createInstanceForImport(
                importOption("overridenew"), new ExtendedDataEntity[]{fresh, imported});

        // Under overridenew, a new row with id 0 has nothing to compare against and gives false,
        // while a row with an existing id is still compared.
        assertFalse(service.checkFixedFieldChangedWhenImport(fresh, Collections.singletonList("name")));
        assertTrue(service.checkFixedFieldChangedWhenImport(imported, Collections.singletonList("name")));
    }
}
