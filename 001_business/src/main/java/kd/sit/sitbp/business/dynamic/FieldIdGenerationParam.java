package kd.sit.sitbp.business.dynamic;

public interface FieldIdGenerationParam {
    /**
     * 根据参数生成KEY
     * @return KEY
     */
     String generateKey();

    /**
     * 生成mapping key
     * @return mappingKey
     */
    String generateDataMatchedKey();

    /**
     * 初始化数据
     * @param fieldId fieldID
     */
    void parse(String fieldId);
}
