/*
 * Defines and registers in EntityMetadataCache the entity types the enum tests share: an operation
 * record with optype and result, and tax data and source data that each reference a record through
 * eight operation fields and hold bizstatus. Only tax data also gets the eight status text fields.
 * The static block runs once when the class is first used, so the factory methods always work on
 * registered types. They return new unsaved objects with an id and, for source data, one operation
 * field set.
 */
package kd.sit.sitbp.business.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;

/**
 * 个税数据、来源数据与操作记录的实体及数据准备
 */
final class TaxDataFixture {

    /**
     * Both arrays list the same eight operations in the same order, so status field i belongs to
     * operation record i.
     */
    static final String[] OP_RECORDS = {"refoprecord", "exportoprecord", "lockoprecord", "importoprecord",
            "feedbackoprecord", "reportoprecord", "confirmoprecord", "endoprecord"};
    static final String[] STATUSES = {"refertstatus", "exportstatus", "lockstatus", "importstatus",
            "feedbackstatus", "reportstatus", "confirmstatus", "endstatus"};

    /**
     * The record type is registered before the types whose reference fields name it.
     */
    static final BasedataEntityType RECORD_TYPE = new BasedataEntityType("itc_taxtaskrecord");
    static final MainEntityType TAX_DATA_TYPE = new MainEntityType("itc_taxdata");
    static final MainEntityType SRC_DATA_TYPE = new MainEntityType("itc_taxsrcdata");

    static {
        RECORD_TYPE.addProp("optype", new TextProp());
        RECORD_TYPE.addProp("result", new TextProp());
        EntityMetadataCache.register(RECORD_TYPE);
        for (MainEntityType type : new MainEntityType[] {TAX_DATA_TYPE, SRC_DATA_TYPE}) {
            for (String field : OP_RECORDS) {
                type.addProp(field, new BasedataProp()).setBaseEntityId(RECORD_TYPE.getName());
            }
            type.addProp("bizstatus", new TextProp());
            EntityMetadataCache.register(type);
        }
        // Status fields go on tax data only; source data carries records and bizstatus but no
        // per-operation status.
        for (String status : STATUSES) {
            TAX_DATA_TYPE.addProp(status, new TextProp());
        }
    }

    private TaxDataFixture() {
    }

    static DynamicObject record(long id, String opType, String result) {
        DynamicObject record = new DynamicObject(RECORD_TYPE);
        record.set("id", id);
        record.set("optype", opType);
        record.set("result", result);
        return record;
    }

    static DynamicObject taxData(long id) {
        DynamicObject taxData = new DynamicObject(TAX_DATA_TYPE);
        taxData.set("id", id);
        return taxData;
    }

    static DynamicObject srcData(long id, String field, DynamicObject record) {
        DynamicObject srcData = new DynamicObject(SRC_DATA_TYPE);
        srcData.set("id", id);
        srcData.set(field, record);
        return srcData;
    }
}
