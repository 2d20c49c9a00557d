/*
 * Works out the formula data type of an entity field addressed by a dotted path, and for tax
 * calculation items also the lookup entity and query filters. Both assembleCalVO overloads take
 * the first path segment; while it is a base-data reference they recurse into the referenced
 * entity with the rest of the path, and at the last segment they map the property class to a
 * DataTypeEnum, marking text reached through a reference as base data. For such text fields
 * getCountryQfilter adds status, enable and country conditions and, for tax units, employee groups
 * and organizations, narrows ids to those the current user may see.
 */
package kd.sit.sitbp.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.enums.CalItemTypeEnum;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.common.model.DimValueResult;
import kd.sit.sitbp.common.entity.TaxCalItemEntity;

import org.apache.commons.collections.CollectionUtils;

public class FormulaCalUtils {
    private static Log logger = LogFactory.getLog(FormulaCalUtils.class);

    // 按国家过滤的实体
    private static String ENTITYNUMBER = "bos_org,bd_admindivision,bd_bebank";
    // 税务档案实体编码
    private static String ITC_TAXFILE = "itc_taxfile";


    /**
     * isBasedataType starts false; the returned entity stays empty when more segments follow a
     * head that is not a base-data reference.
     */
    public static TaxCalItemEntity getCalDataType(String metaTag, String fields, Long country, String appId) {
        TaxCalItemEntity taxCalItemEntity = new TaxCalItemEntity();
        assembleCalVO(metaTag, fields, taxCalItemEntity, false,country, appId);
        return taxCalItemEntity;
    }

    /**
     * typeMap is a caller-owned metadata cache filled on demand, so reusing one map across calls
     * avoids repeated metadata lookups.
     */
    public static CalItemVO getCalItemVO(String metaTag, String fields, Map<String, MainEntityType> typeMap) {
        return assembleCalVO(metaTag, fields, typeMap, false);
    }

    private static CalItemVO assembleCalVO(String metaTag, String fields, Map<String, MainEntityType> typeMap, boolean isBasedataType) {
        // computeIfAbsent stores nothing when the lookup returns null.
        MainEntityType mainEntityType = typeMap.computeIfAbsent(metaTag, key -> {
            return MetadataServiceHelper.getDataEntityType(metaTag);
        });
        // Only the first dot splits the path: "a.b.c" resolves "a" here and passes "b.c" to the
        // referenced entity.
        int index = fields.indexOf('.');
        if (index < 0) {
            // An unknown field name gives null, which falls through to TEXT.
            Object property = mainEntityType.getAllFields().get(fields);
            CalItemVO calItemVO = new CalItemVO();
            // Base-data and combo leaves get a data type but no name.
            if (property instanceof BasedataProp) {
                calItemVO.setDataType(DataTypeEnum.BASE);
            } else if (property instanceof TextProp) {
                calItemVO.setName(((TextProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.TEXT);
                calItemVO.setDataLength(((TextProp)property).getMaxLenth());
                // A text field reached through a reference, such as a referenced entity's number,
                // is reported as BASE instead of TEXT.
                if (isBasedataType) {
                    calItemVO.setDataType(DataTypeEnum.BASE);
                }
            } else if (property instanceof IntegerProp) {
                calItemVO.setName(((IntegerProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.INT);
                calItemVO.setScale(((IntegerProp)property).getScale());
            } else if (property instanceof BigIntProp) {
                calItemVO.setName(((BigIntProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.INT);
                calItemVO.setScale(((BigIntProp)property).getScale());
            } else if (property instanceof DecimalProp) {
                calItemVO.setName(((DecimalProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.NUM);
                calItemVO.setScale(((DecimalProp)property).getScale());
            } else if (property instanceof DateTimeProp) {
                calItemVO.setName(((DateTimeProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.DATE);
            } else if (property instanceof BooleanProp) {
                calItemVO.setName(((BooleanProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.BOOLEAN);
            } else if (property instanceof ComboProp) {
                calItemVO.setDataType(DataTypeEnum.TEXT);
            } else {
                calItemVO.setDataType(DataTypeEnum.TEXT);
            }

            return calItemVO;
        } else {
            Object property = mainEntityType.getAllFields().get(fields.substring(0, index));
            if (property instanceof BasedataProp) {
                return assembleCalVO(((BasedataProp)property).getBaseEntityId(), fields.substring(index + 1), typeMap, true);
            } else {
                // A dotted path whose head is not base data yields a CalItemVO with nothing set.
                return new CalItemVO();
            }
        }
    }


    /**
     * Unlike the typeMap overload, metadata is looked up afresh at each level of the path.
     */
    private static void assembleCalVO(String metaTag, String fields, TaxCalItemEntity taxCalItemEntity, boolean isBasedataType, Long country, String appId) {
        // split takes a regex, so the dot is escaped in a character class; "org.name" splits into
        // "org" and "name".
        String[] parts = fields.split("[.]");
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(metaTag);
        Object property = mainEntityType.getAllFields().get(parts[0]);
        if (parts.length == 1) {
            CalItemVO calItemVO = new CalItemVO();
            // A base-data leaf is looked up on the referenced entity's name property, with no
            // filters set.
            if (property instanceof BasedataProp) {
                calItemVO.setDataType(DataTypeEnum.BASE);
                taxCalItemEntity.setItemType(CalItemTypeEnum.BASE_DATA);
                taxCalItemEntity.setEntityNumber(((BasedataProp)property).getBaseEntityId());
                taxCalItemEntity.setPropertyField("name");

            } else if (property instanceof TextProp) {
                calItemVO.setName(((TextProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.TEXT);
                calItemVO.setDataLength(((TextProp)property).getMaxLenth());
                if (isBasedataType) {
                    calItemVO.setDataType(DataTypeEnum.BASE);
                    taxCalItemEntity.setItemType(CalItemTypeEnum.BASE_DATA);
                    // mainEntityType is here the referenced entity and fields the remaining leaf,
                    // so "org.name" gives org's base entity as entity number and "name" as
                    // property field.
                    taxCalItemEntity.setEntityNumber(mainEntityType.getName());
                    taxCalItemEntity.setPropertyField(fields);
                    getCountryQfilter(taxCalItemEntity, mainEntityType.getName(),country, appId);
                }
            } else if (property instanceof IntegerProp) {
                calItemVO.setName(((IntegerProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.INT);
                calItemVO.setScale(((IntegerProp)property).getScale());
            } else if (property instanceof BigIntProp) {
                calItemVO.setName(((BigIntProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.INT);
                calItemVO.setScale(((BigIntProp)property).getScale());
            } else if (property instanceof DecimalProp) {
                calItemVO.setName(((DecimalProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.NUM);
                calItemVO.setScale(((DecimalProp)property).getScale());
            } else if (property instanceof DateTimeProp) {
                calItemVO.setName(((DateTimeProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.DATE);
            } else if (property instanceof BooleanProp) {
                calItemVO.setName(((BooleanProp)property).getName());
                calItemVO.setDataType(DataTypeEnum.BOOLEAN);
            } else if (property instanceof ComboProp) {
                calItemVO.setDataType(DataTypeEnum.TEXT);
                // Combo fields become ENUM items looked up by entity and field.
                taxCalItemEntity.setItemType(CalItemTypeEnum.ENUM);
                taxCalItemEntity.setEntityNumber(mainEntityType.getName());
                taxCalItemEntity.setPropertyField(fields);
            } else {
                calItemVO.setDataType(DataTypeEnum.TEXT);
            }
            taxCalItemEntity.setCalItemVO(calItemVO);
        } else if (property instanceof BasedataProp) {
            // The remainder is everything after the first segment and its dot, e.g. "a.b.c" passes
            // "b.c"; a head that is not base data leaves taxCalItemEntity untouched.
            assembleCalVO(((BasedataProp)property).getBaseEntityId(), fields.substring(parts[0].length() + 1, fields.length()), taxCalItemEntity, true, country, appId);
        }

    }




    private static void getCountryQfilter(TaxCalItemEntity taxCalItemEntity, String entityNumber,Long country,final String appId) {
        List<QFilter> filterList = new ArrayList<>(8);
        // Every lookup is limited to status "C" and enable "1"; the conditions below are chained
        // onto this same filter.
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and("enable", "=", "1");
        // Substring test on the constant, so "bd_admindivision" matches.
        if (ENTITYNUMBER.contains(entityNumber)) {
            qFilter.and("country", "=", country);
        } else if ("bd_country".equals(entityNumber)) {
            // For the country entity itself the country id is matched against id.
            qFilter.and("id", "=", country);
        } else if ("hbss_taxunit".equals(entityNumber)) {
            // Tax units are matched through their administrative division's country.
            qFilter.and("admindivision.country", "=", country);
        }

        filterList.add(qFilter);
        if (entityNumber.equals("hbss_taxunit")) {
            Set<Long> set = getTaxUnitSetByPermItem(appId);
            logger.info("FormulaCalUtils.getTaxUnitSetByPermItem set : {} ",set);
            // A null set means the user may see all tax units, so no id condition is added.
            if (set != null) {
                filterList.add(buildIdInFilter(set));
            }
        } else if (entityNumber.equals("hbss_empgroup")) {
            Set<Long> set = getEmpgrpSetByPermItem(appId);
            logger.info("FormulaCalUtils.getEmpgrpSetByPermItem set : {} ",set);
            if (set != null) {
                filterList.add(buildIdInFilter(set));
            }
        } else if (entityNumber.equals("bos_org")) {
            HasPermOrgResult permOrgs = getPermOrgs(appId);
            logger.info("FormulaCalUtils.getCountryQfilter.permOrgs.hasAllOrgPerm: {} - {}",permOrgs.hasAllOrgPerm(), permOrgs.getHasPermOrgs());
            // When the user lacks permission on all organizations, ids are limited to the
            // permitted ones.
            if (!permOrgs.hasAllOrgPerm()){
                filterList.add(buildIdInFilter(permOrgs.getHasPermOrgs()));
            }
        }
        logger.info("FormulaCalUtils.allCountryQfilter: {} ",filterList);
        // Entities named in no branch still get the status and enable filter.
        taxCalItemEntity.setqFilters(filterList.toArray(new QFilter[0]));
    }

    private static QFilter buildIdInFilter(Collection<?> ids) {
        // A null or empty collection becomes a condition on id 0 instead of an empty in-list.
        if (ids == null || ids.isEmpty()) {
            return new QFilter("id", "=", 0L);
        }
        return new QFilter("id", "in", ids);
    }

    public static HasPermOrgResult getPermOrgs(String appId) {
        logger.info("SITPermissionServiceHelper.getPermOrgs:  {} - {}", appId, RequestContext.get().getCurrUserId());
        // Uses the current user's id together with the app id, the tax-file entity and fixed
        // arguments.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "30", appId, ITC_TAXFILE, "47156aff000000ac");
    }

    public static Set<Long> getEmpgrpSetByPermItem(String appId){
        logger.info("SITPermissionServiceHelper.getEmpgrpSetByPermItem: {} - {} ", appId, RequestContext.get().getCurrUserId());
        // Both dimension lookups call the same service method and differ only in the dimension
        // name passed last.
        DimValueResult dimValueResult = (DimValueResult) SITMServiceUtils.invokeHRMPService(
                // 服务标识.
                "hrcs",
                // 接口名.
                "IHRCSBizDataPermissionService",
                // 方法
                "getEntityDimValue",
                // 用户id
                RequestContext.get().getCurrUserId(),
                // 应用标识.
                appId,
                // 权限实体编码
                ITC_TAXFILE,
                // 权限项id
                "47156aff000000ac",
                // 维度
                "empgroup"
        );
        return getSetFromDimValue(dimValueResult);
    }

    public  static Set<Long> getTaxUnitSetByPermItem(String appId){
        logger.info("SITPermissionServiceHelper.getTaxUnitSetByPermItem: {} - {} ", appId, RequestContext.get().getCurrUserId());
        DimValueResult dimValueResult = (DimValueResult) SITMServiceUtils.invokeHRMPService(
                // 服务标识.
                "hrcs",
                // 接口名.
                "IHRCSBizDataPermissionService",
                // 方法
                "getEntityDimValue",
                // 用户id
                RequestContext.get().getCurrUserId(),
                // 应用标识.
                appId,
                // 权限实体编码
                ITC_TAXFILE,
                // 权限项id
                "47156aff000000ac",
                // 维度
                "taxunit"
        );
        return getSetFromDimValue(dimValueResult);
    }

    private static Set<Long> getSetFromDimValue(DimValueResult dimValueResult) {
        if (dimValueResult != null) {
            // isAll means no restriction, signalled to callers by null.
            if (dimValueResult.isAll()) return null;
            Set<String> dimValueIds = dimValueResult.getDimValueIds();
            // An empty set leads to the id 0 condition via buildIdInFilter.
            if (dimValueIds == null || dimValueIds.isEmpty()) return new HashSet<>();
            // Ids arrive as strings, so each is trimmed and parsed, e.g. " 12" becomes 12L; a
            // non-numeric id throws NumberFormatException.
            return dimValueIds.stream()
                    .map(ele -> Long.parseLong(ele.trim()))
                    .collect(Collectors.toSet());
        } else {
            // A null service result is logged and treated like an empty permission set, not like
            // full access.
            logger.error("FormulaCalUtils  call IHRCSBizDataPermissionService.getEntityDimValue API error!");
        }
        return new HashSet<>();
    }



}
