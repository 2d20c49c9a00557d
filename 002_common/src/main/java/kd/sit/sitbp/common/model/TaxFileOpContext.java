/*
 * Collects side records of tax files during an operation named by opKey. putInfo keeps two indexes
 * in step: entity number to file id to record, and entity number to record primary key to file id.
 * A caller can therefore go from a file to its record, or from a record back to its file. Failure
 * messages are gathered per file id, and every map starts null, so each getter may return null.
 */
package kd.sit.sitbp.common.model;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 个税档案操作（导入、保存、发布等）中附属信息的上下文
 */
public class TaxFileOpContext {

    private final String opKey;

    /**
     * 实体标识 - 档案ID - 附属信息
     */
    private Map<String, Map<Long, DynamicObject>> extraInfo;

    /**
     * 实体标识 - 附属信息主键 - 档案ID
     */
    private Map<String, Map<Long, Long>> fileIdOfInfo;

    /**
     * 档案ID - 失败信息
     */
    private Map<Long, List<String>> taxFileFailMsg;

    public TaxFileOpContext(String opKey) {
        this.opKey = opKey;
    }

    public String getOpKey() {
        return opKey;
    }

    /**
     * 某实体已有的附属信息：档案ID - 附属信息，无则为 null
     */
    public Map<Long, DynamicObject> getInfo(String entityNumber) {
        return extraInfo == null ? null : extraInfo.get(entityNumber);
    }

    /**
     * 加入下属信息，实体标识取自各信息本身
     *
     * @param fileIdOf 信息所属档案ID
     */
    public void addExtraInfo(DynamicObject[] infos, Function<DynamicObject, Long> fileIdOf) {
        for (DynamicObject info : infos) {
            // The entity number comes from each record's entity type name, and the file id comes
            // from the caller's function.
            putInfo(info.getDataEntityType().getName(), fileIdOf.apply(info), info);
        }
    }

    /**
     * 加入某实体的附属信息：档案ID - 附属信息
     */
    public void addExtraInfo(String entityNumber, Map<Long, DynamicObject> fileToInfo) {
        for (Map.Entry<Long, DynamicObject> entry : fileToInfo.entrySet()) {
            putInfo(entityNumber, entry.getKey(), entry.getValue());
        }
    }

    private void putInfo(String entityNumber, Long fileId, DynamicObject info) {
        if (extraInfo == null) {
            // Both indexes are created together, so they are either both null or both present.
            extraInfo = Maps.newHashMapWithExpectedSize(8);
            fileIdOfInfo = Maps.newHashMapWithExpectedSize(8);
        }
        extraInfo.computeIfAbsent(entityNumber, key -> Maps.newHashMap()).put(fileId, info);
        // The reverse key is the record's own id field. If one file id is added twice for an
        // entity, extraInfo keeps only the newer record, while the older record's id still maps to
        // that file id.
        fileIdOfInfo.computeIfAbsent(entityNumber, key -> Maps.newHashMap()).put(info.getLong("id"), fileId);
    }

    /**
     * 实体标识 - 档案ID - 附属信息，未加入任何信息时为 null
     */
    public Map<String, Map<Long, DynamicObject>> getExtraInfo() {
        return extraInfo;
    }

    /**
     * 附属信息主键对应的档案ID（附属信息表中的键）
     */
    public Long getFileId(String entityNumber, Long infoPk) {
        if (fileIdOfInfo == null) {
            return null;
        }
        Map<Long, Long> fileIds = fileIdOfInfo.get(entityNumber);
        return fileIds == null ? null : fileIds.get(infoPk);
    }

    /**
     * 记录档案的失败信息
     */
    public void taxFileFail(Long fileId, String message) {
        if (taxFileFailMsg == null) {
            taxFileFailMsg = Maps.newHashMap();
        }
        // Messages for one file accumulate in call order with no deduplication.
        taxFileFailMsg.computeIfAbsent(fileId, key -> new ArrayList<>(2)).add(message);
    }

    /**
     * 档案ID - 失败信息，无失败时为 null
     */
    public Map<Long, List<String>> getTaxFileFailMsg() {
        return taxFileFailMsg;
    }
}
