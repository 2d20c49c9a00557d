/*
 * Resolves dotted field keys against an entity type, flags each one as valid or not, and finds the
 * data type of the segment the key ends on. filterInvalidProperties first splits the sorted keys
 * into segment chains, then checks each chain's first segment against the entity's properties. A
 * base-data segment hands the rest of the chain to setDataType, which keeps stepping into each
 * referenced type. When a base-data segment is the last one, setFieldPropertyDTO adds an "id"
 * segment and extends fieldKey, so the reference's id is read.
 */
package kd.sit.sitbp.business.helper.field;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

/**
 * 特殊字段类型处理 <br />
 *
 * <p>
 * 解析形如A.B.C的字段key，逐级校验字段属性并确定数据类型 <br />
 * 基础资料字段沿其引用类型继续解析，未指定子字段时取id <br />
 *
 * <p>不支持场景如下： <br />
 * 不存在的字段、MUL_BASEDATA(多选基础资料)、单据体分录、子分录 <br />
 **/
public class SpecialFieldTypeHelper {

    private final static Log log = LogFactory.getLog(SpecialFieldTypeHelper.class);

    /**
     * 过滤非法属性
     *
     * @param dataEntityType 实体类型
     * @param allFieldKeySet 字段key集合
     * @return {@link List}<{@link FieldPropertyDTO}>
     */
    public static List<FieldPropertyDTO> filterInvalidProperties(DynamicObjectType dataEntityType, Set<String> allFieldKeySet) {
        // Splitting must come first, because the validation step reads each DTO's segment chain.
        List<FieldPropertyDTO> fieldPropertyDTOS = recombineFields(allFieldKeySet);
        // 2.block invalid property field
        filterValidProperties(dataEntityType, fieldPropertyDTOS);
        return fieldPropertyDTOS;
    }

    /**
     * 重组字段，将字段key拆分为字段链
     *
     * @param allfieldKeySet 字段key集合
     * @return {@link List}<{@link FieldPropertyDTO}>
     */
    private static List<FieldPropertyDTO> recombineFields(Set<String> allfieldKeySet) {
        // Null or empty input gives an empty list, and the validation step then returns at once.
        if (allfieldKeySet == null || allfieldKeySet.isEmpty()) {
            return new ArrayList<>(0);
        }
        // Keys are sorted in natural order first, so the returned list follows that order, not the
        // set's iteration order.
        List<String> sortedFields = allfieldKeySet.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
        List<FieldPropertyDTO> fieldPropertyDTOS = new ArrayList<>(sortedFields.size());
        for (String fieldKey : sortedFields) {
            // Whitespace is trimmed before the blank check, so a key made only of spaces is
            // dropped, and the DTO keeps the trimmed key as both source and field key.
            fieldKey = StringUtils.trimWhitespace(fieldKey);
            if (HRStringUtils.isNotEmpty(fieldKey)) {
                FieldPropertyDTO fieldPropertyDTO = new FieldPropertyDTO(fieldKey);
                LinkedList<String> fieldKeyLinked = new LinkedList<>();
                // 1.获取字段key, 比如 empgroup.name --》 empgroup，name
                String[] subFieldKeys = fieldKey.split("\\.");
                // Each segment is trimmed again, so "empgroup . name" still yields empgroup and
                // name.
                for (String subFieldKey: subFieldKeys) {
                    fieldKeyLinked.add(subFieldKey.trim());
                }
                fieldPropertyDTO.setFieldKeyLinked(fieldKeyLinked);
                fieldPropertyDTOS.add(fieldPropertyDTO);
            }
        }
        return fieldPropertyDTOS;
    }

    /**
     * 非法属性标记为无效、不放入返回结果集
     *
     * @param dynamicObjectType 实体类型
     * @param fieldPropertyDTOS 字段属性列表
     */
    private static void filterValidProperties(DynamicObjectType dynamicObjectType, List<FieldPropertyDTO> fieldPropertyDTOS) {
        if (CollectionUtils.isEmpty(fieldPropertyDTOS)) {
            return;
        }

        // The top-level property map is built once and shared by all DTOs in the loop.
        Map<String, IDataEntityProperty> fieldAndPropertyMap = getFieldAndPropertyMap(dynamicObjectType);
        for (FieldPropertyDTO fieldPropertyDTO : fieldPropertyDTOS) {
            LinkedList<String> fieldKeyLinked = fieldPropertyDTO.getFieldKeyLinked();
            // Only the first segment is looked up at this level; for empgroup.name that is
            // empgroup.
            IDataEntityProperty iDataEntityProperty = fieldAndPropertyMap.get(fieldKeyLinked.getFirst());
            if (iDataEntityProperty == null || iDataEntityProperty instanceof MulBasedataProp || iDataEntityProperty instanceof EntryProp || iDataEntityProperty instanceof SubEntryProp) {
                // 非法字段，标记为无效
                fieldPropertyDTO.setValidField(false);
                log.error("SpecialFieldTypeHelper.setDataType: iDataEntityProperty is {}", iDataEntityProperty != null ? "MulBasedataProp" : null);
                continue;
            }
            if (iDataEntityProperty instanceof BasedataProp) {
                IDataEntityType complexType = ((BasedataProp) iDataEntityProperty).getComplexType();
                // A base-data segment whose referenced type is missing or has no properties cannot
                // be walked into, so the field is flagged invalid.
                if (complexType == null || complexType.getProperties().isEmpty()) {
                    fieldPropertyDTO.setValidField(false);
                    continue;
                }
                fieldPropertyDTO.setBaseType(true);
                // The leading segment is removed before setFieldPropertyDTO runs. A bare key such
                // as empgroup therefore leaves an empty chain, gets the id segment and becomes
                // empgroup.id, and setDataType then resolves id in the referenced type.
                fieldKeyLinked.removeFirst();
                setFieldPropertyDTO(fieldPropertyDTO);
                setDataType(complexType, fieldPropertyDTO);
            } else {
                // For a plain property the type comes straight from its Java class and is null
                // when that class is not recognised.
                DataTypeEnum baseType = getDataType(iDataEntityProperty);
                fieldPropertyDTO.setDataType(baseType);
            }
        }
    }

    /**
     * 如果字段链为空，则取id数据, 同时修正fieldKey
     *
     * @param fieldPropertyDTO 字段属性
     */
    private static void setFieldPropertyDTO(FieldPropertyDTO fieldPropertyDTO) {
        LinkedList<String> fieldKeyLinked = fieldPropertyDTO.getFieldKeyLinked();
        // Only an empty chain is changed; a chain that still has segments is left as it is.
        if (!fieldKeyLinked.isEmpty()) {
            return;
        }
        fieldKeyLinked.add("id");
        String fieldKey = fieldPropertyDTO.getFieldKey();
        fieldPropertyDTO.setFieldKey(fieldKey + ".id");
    }

    /**
     * 设置数据类型
     *
     * @param iDataEntityType  基础资料引用类型
     * @param fieldPropertyDTO 字段属性
     */
    private static void setDataType(IDataEntityType iDataEntityType, FieldPropertyDTO fieldPropertyDTO) {
        // Starts with the referenced type's map and replaces it each time a nested base-data
        // segment is crossed.
        Map<String, IDataEntityProperty> fieldAndPropertyMap = getFieldAndPropertyMap(iDataEntityType);
        LinkedList<String> fieldKeyLinked = fieldPropertyDTO.getFieldKeyLinked();
        while (true){
            if (fieldKeyLinked.isEmpty()) {
                return;
            }
            String firstFieldKey = fieldKeyLinked.getFirst();
            IDataEntityProperty iDataEntityProperty = fieldAndPropertyMap.get(firstFieldKey);
            // An unusable segment at any depth makes the whole field invalid and stops the walk,
            // leaving dataType unset.
            if (iDataEntityProperty == null || iDataEntityProperty instanceof MulBasedataProp || iDataEntityProperty instanceof EntryProp || iDataEntityProperty instanceof SubEntryProp) {
                // 非法字段，标记为无效
                fieldPropertyDTO.setValidField(false);
                break;
            }
            // The walk ends at the first segment that is not base data, and that segment's type
            // becomes the field's type.
            if (!(iDataEntityProperty instanceof BasedataProp)) {
                DataTypeEnum baseType = getDataType(iDataEntityProperty);
                fieldPropertyDTO.setDataType(baseType);
                break;
            }
            // Trace for empgroup.org where org is base data: the chain [org] becomes empty, gets
            // id, fieldKey becomes empgroup.org.id, the map switches to org's type, and the next
            // pass types id.
            fieldKeyLinked.removeFirst();
            setFieldPropertyDTO(fieldPropertyDTO);
            fieldAndPropertyMap = getFieldAndPropertyMap(((BasedataProp) iDataEntityProperty).getComplexType());
        }
    }

    /**
     * 字段名到属性的映射（基于JsonSerializerProperties）
     *
     * @param iDataEntityType 实体类型
     * @return {@link Map}<{@link String}, {@link IDataEntityProperty}>
     */
    private static Map<String, IDataEntityProperty> getFieldAndPropertyMap(IDataEntityType iDataEntityType) {
        List<IDataEntityProperty> propertyList = iDataEntityType.getJsonSerializerProperties();
        // Properties from the JSON-serializer list are keyed by name. On a duplicate name the
        // first property is kept instead of throwing.
        return propertyList.stream().collect(Collectors.toMap(IDataEntityProperty::getName, property -> property, (oldVal, newVal) -> oldVal));
    }

    /**
     * 获取数据类型（BIG_DECIMAL, STRING, LONG, INTEGER, LOCAL_DATE, BOOLEAN，无法识别时为null)
     *
     * @param iDataEntityProperty 字段属性
     * @return {@link DataTypeEnum}
     */
    private static DataTypeEnum getDataType(IDataEntityProperty iDataEntityProperty) {
        DataTypeEnum dataTypeEnum = null;
        // Exact class equality is used, so subclasses of the listed types are not matched.
        Class<?> propertyType = iDataEntityProperty.getPropertyType();
        if (propertyType.equals(BigDecimal.class)) {
            dataTypeEnum = DataTypeEnum.BIG_DECIMAL;
        } else if (propertyType.equals(String.class) || propertyType.equals(ILocaleString.class)) {
            dataTypeEnum = DataTypeEnum.STRING;
        } else if (propertyType.equals(long.class) || propertyType.equals(Long.class)) {
            dataTypeEnum = DataTypeEnum.LONG;
        } else if (propertyType.equals(Integer.class) || propertyType.equals(int.class)) {
            dataTypeEnum = DataTypeEnum.INTEGER;
        } else if (propertyType.equals(Date.class)) {
            // java.util.Date maps to LOCAL_DATE, which getData reads with getDate.
            dataTypeEnum = DataTypeEnum.LOCAL_DATE;
        } else if (propertyType.equals(Boolean.class) || propertyType.equals(boolean.class)) {
            dataTypeEnum = DataTypeEnum.BOOLEAN;
        }
        // A null result means the type is not recognised, and getData then uses the untyped get.
        return dataTypeEnum;
    }
}
