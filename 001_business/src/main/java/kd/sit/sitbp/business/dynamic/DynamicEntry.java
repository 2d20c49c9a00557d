/*
 * Describes one dynamically generated form field: key, caption, colours, width and lock state,
 * plus settings for text, decimal, amount, date, date-range, combo and base-data fields. Callers
 * get a builder subclass from its createInstance factory, chain its setters and call build, which
 * passes the builder to the single private constructor. That constructor runs a fixed chain of
 * init steps. Each step copies properties only when the builder is an instance of its class, and a
 * width is then derived from the caption. Several steps write the same fields (fieldType,
 * defValue, regionType, emptyText, maxLength), so the order of the steps in the constructor
 * decides the final values, and the built entry has no public setters.
 */
package kd.sit.sitbp.business.dynamic;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 动态形成实体
 **/
public class DynamicEntry implements Serializable {

    /**
     * Explicit serialization stream identifier; Java serialization compares it when reading, so
     * changing it makes previously serialized entries unreadable.
     */
    private static final long serialVersionUID = -5473216812057752692L;

    /**
     * Comma-separated status names in the same format as the visible default, which additionally
     * lists init.
     */
    public static final String ALL_STATUS_LOCKED = "new,edit,view,submit,audit";

    /**
     * Copied unchanged from EntryBuilder.setKey; null if never set.
     */
    private String key;
    /**
     * Holds the same object that was given to the builder; the assignment copies the reference,
     * not the object.
     */
    private FieldIdGenerationParam fieldIdGenerationParam;
    /**
     * Caption; also drives the derived width in setWidth when no width was supplied.
     */
    private String name;
    private String foreColor;
    private String backColor;
    private String lock;
    /**
     * For builder-built entries setWidth fills this when none was supplied; the no-arg constructor
     * leaves it null.
     */
    private String width;
    private boolean hidden = false;
    /**
     * Null for entries from the no-arg constructor; builder-built entries default to left through
     * EntryBuilder.
     */
    private String textAlign;

    /**
     * 默认宽度
     */
    private static final String DEFAULT_WIDTH = "200";

    /**
     * 是否有超链接
     */
    private boolean isHyperlink;

    /**
     * 备注标签
     */
    private Tips tips;

    /**
     * 是否显示标题
     */
    private boolean showTitle = true;

    /**
     * 是否必录
     */
    private boolean mustInput = false;

    /**
     * 字段状态
     */
    private Features features;

    /**
     * 默认值
     */
    private Object defValue;

    /**
     * 是否是固定字段
     */
    private boolean isFixed = false;

    /**
     * 可见性
     */
    private String visible = "init,new,edit,view,submit,audit";

    /**
     * 是否无数据库字段
     */
    private boolean dbIgnore = true;

    /**
     * 取值字段名称
     */
    private String fieldName;

    /**
     * 是否不显示小数位
     */
    private boolean noDisplayScaleZero;

    /**
     * 是否数据改变时，触发事件
     */
    private boolean isFireUpdEvt = true;

    /**
     * 快速新增
     */
    private boolean quickAddNew = false;

    /**
     * 格式字符串
     */
    private String displayFormatString;

    /**
     * 掩码
     */
    private String mask;

    /**
     * 当前币别
     */
    private String currencyFieldId;

    /**
     * 精度控制
     */
    private String amountPrecisionType;

    /**
     * 关联的基础资料
     */
    private String baseEntityId;

    /**
     * 允许查看基础资料详细信息
     */
    private boolean viewDetail = true;

    /**
     * 显示属性
     */
    private String displayProp = "name";

    /**
     * 显示维度
     */
    private int displayStyle = 0;

    /**
     * 基础资料编辑风格
     */
    private int basedataEditStyle = 0;

    /**
     * 开始日期属性标识
     */
    private String startDateFieldKey;

    /**
     * 开始日期属性名称
     */
    private String startDateFieldName;

    /**
     * 结束日期属性标识
     */
    private String endDateFieldKey;

    /**
     * 结束日期属性名称
     */
    private String endDateFieldName;

    /**
     * 文本框提示
     */
    private LocaleString emptyText;

    /**
     * 区域类型
     */
    private int regionType = 1;

    /**
     * 最小日期值
     */
    private String minDate;

    /**
     * 最大日期值
     */
    private String maxDate;

    /**
     * 时区转化类型
     */
    private int timeZoneTransType = 0;

    /**
     * 关联组织
     */
    private String relateOrg;

    /**
     * 默认值
     */
    private DefValueDesign defValueDesign;

    /**
     * 使用客户端所在时区
     */
    private boolean useRegion;

    /**
     * 日期格式化方式
     *
     * <p> 默认yyyy-MM-dd HH:mm:ss</p>
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 是否进行隐私保护
     */
    private int privacyType;

    /**
     * 精度
     */
    private int precision = 15;

    /**
     * 小数位数
     */
    private int scale = 2;

    /**
     * 零显示
     */
    private boolean zeroShow = true;

    /**
     * 数值范围控制
     */
    private String dataScope;

    /**
     * 主题控制属性名
     */
    private String controlPropName;

    /**
     * 是否允许空值
     */
    private boolean enableNull;

    /**
     * 编辑风格
     */
    private String editingMode = "summary";

    /**
     * 默认最大长度
     */
    private int maxLength = 50;

    /**
     * 文本框编辑方式
     */
    private int editStyle;

    // 是否是分组容器
    private boolean isGroupContainer = false;

    /**
     * 字段类型
     */
    public enum FieldTypeEnum {BASE_DATA, TEXT, AMOUNT, DECIMAL, DATE_TIME}

    /**
     * The last init step that writes it decides the value: TEXT or the setFieldType value from
     * EntryBuilder, then BASE_DATA, DATE_TIME, DECIMAL or AMOUNT from the matching builder; null
     * for entries from the no-arg constructor.
     */
    private FieldTypeEnum fieldType;

    /**
     * Leaves every field at its declared default and runs neither the init steps nor setWidth, so
     * key, name, width, textAlign and fieldType stay null.
     */
    public DynamicEntry() {
    }

    /**
     * 动态属性录入信息构造器
     **/
    private DynamicEntry(EntryBuilder builder) {
        // Base properties are copied first, then generic field properties; the type-specific steps
        // that follow may overwrite fieldType and defValue set here.
        initEntryBuilder(builder);
        // Copies the FieldBuilder properties, including the Object defValue that the combo and
        // date steps below may replace with their own non-null string.
        initFieldBuilder(builder);
        initComboBuilder(builder);
        // BaseDataBuilder and MulBaseDataBuilder both extend FieldBuilder directly and not each
        // other, so at most one of these two steps applies to a builder.
        initBaseDataBuilder(builder);
        initMulBaseDataBuilder(builder);
        // Both date steps write regionType and emptyText, but the two builder classes are
        // unrelated, so only one of them ever runs its body.
        initDateRangeBuilder(builder);
        initDateTimeBuilder(builder);
        // Must stay before initAmountBuilder: AmountBuilder extends DecimalBuilder, so this step
        // first sets DECIMAL and the next step replaces it with AMOUNT. Swapping the two would
        // leave amount entries typed DECIMAL.
        initDecimalBuilder(builder);
        initAmountBuilder(builder);
        initTextFieldBuilder(builder);
        // Runs last so that it sees name and width as already copied from the builder.
        this.setWidth();
    }

    /**
     * Fills width only when none was supplied. No caption gives 120px and captions up to six
     * characters give 140px. Longer captions get 16px per character, so a ten-character name
     * yields 16 * 10 = 160px.
     */
    private void setWidth() {
        // Emptiness is judged by HRStringUtils; a supplied width is kept verbatim, with no check
        // of its unit.
        boolean widthEmpty = HRStringUtils.isEmpty(width);
        boolean nameEmpty = HRStringUtils.isEmpty(name);

        if (widthEmpty) {
            // The multiplication binds before the string concatenation, so the pixel number is
            // computed first; length counts Java chars, e.g. a nine-character name gives 16 * 9 =
            // 144px.
            this.width = nameEmpty ? "120px" : (name.length() <= 6 ? "140px" : (16 * name.length() + "px"));
        }
    }

    /**
     * 录入信息构造器
     **/
    public static abstract class EntryBuilder {
        /**
         * Builder state is plain mutable fields that build reads at call time, so one builder can
         * produce several entries, each reflecting the settings current when build was called.
         */
        private String key;

        private FieldIdGenerationParam fieldIdGenerationParam;

        private String name;

        private String foreColor;

        private String backColor;

        private String lock;

        private String width;

        private boolean hidden = false;

        /**
         * Builder default that replaces the entry's null default for every builder-built entry
         * unless changed.
         */
        private String textAlign = "left";

        private boolean isGroupContainer = false;

        /**
         * Builders with their own fieldType field (decimal, amount, base data, multi base data,
         * date time) have this value replaced by a later init step; the others pass it through.
         */
        private FieldTypeEnum fieldType = FieldTypeEnum.TEXT;

        /**
         * Setters declared here return EntryBuilder, so after one of them is called in a chain the
         * subclass setters are no longer reachable without a cast; call subclass setters first.
         */
        public EntryBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public EntryBuilder setFieldIdGenerationParam(FieldIdGenerationParam fieldIdGenerationParam) {
            this.fieldIdGenerationParam = fieldIdGenerationParam;
            return this;
        }

        public EntryBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public EntryBuilder setForeColor(String foreColor) {
            this.foreColor = foreColor;
            return this;
        }

        public EntryBuilder setBackColor(String backColor) {
            this.backColor = backColor;
            return this;
        }

        public EntryBuilder setLock(String lock) {
            this.lock = lock;
            return this;
        }

        public EntryBuilder setWidth(String width) {
            this.width = width;
            return this;
        }

        public EntryBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public EntryBuilder setTextAlign(String textAlign) {
            this.textAlign = textAlign;
            return this;
        }

        public EntryBuilder setGroupContainer(boolean groupContainer) {
            isGroupContainer = groupContainer;
            return this;
        }

        /**
         * Takes effect only for builders whose init step does not write fieldType afterwards, such
         * as FieldBuilder, ComboBuilder, DateRangeBuilder and TextFieldBuilder.
         */
        public EntryBuilder setFieldType(FieldTypeEnum fieldType) {
            this.fieldType = fieldType;
            return this;
        }

        /**
         * Delegates to the private constructor, which dispatches on the builder's runtime class,
         * so the result is the same whichever build override runs.
         */
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * Copies every base property unconditionally, nulls included; name and width are later read by
     * setWidth.
     */
    private void initEntryBuilder(EntryBuilder builder) {
        this.key = builder.key;
        this.fieldIdGenerationParam = builder.fieldIdGenerationParam;
        this.name = builder.name;
        this.foreColor = builder.foreColor;
        this.backColor = builder.backColor;
        this.lock = builder.lock;
        this.width = builder.width;
        this.hidden = builder.hidden;
        this.textAlign = builder.textAlign;
        this.isGroupContainer = builder.isGroupContainer;
        // Reads EntryBuilder's own field; the same-named private fields in subclasses are separate
        // fields and are applied by their own init steps.
        this.fieldType = builder.fieldType;
    }

    /**
     * Skipped for any EntryBuilder subclass outside FieldBuilder, in which case the field
     * properties keep the entry's declared defaults (full visible list, dbIgnore true, showTitle
     * true and so on).
     */
    private void initFieldBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof FieldBuilder) {
            FieldBuilder builder = (FieldBuilder) entryBuilder;
            this.isHyperlink = builder.isHyperlink;
            this.tips = builder.tips;
            this.showTitle = builder.showTitle;
            this.mustInput = builder.mustInput;
            this.features = builder.features;
            // Stores whatever object was given, possibly null; the combo and date steps overwrite
            // it later only with a non-null string.
            this.defValue = builder.defValue;
            this.isFixed = builder.isFixed;
            this.visible = builder.visible;
            // dbIgnore defaults to true in both builder and entry, so fields count as having no
            // database field unless setDbIgnore(false) is called.
            this.dbIgnore = builder.dbIgnore;
            this.fieldName = builder.fieldName;
            this.noDisplayScaleZero = builder.noDisplayScaleZero;
            this.isFireUpdEvt = builder.isFireUpdEvt;
            this.quickAddNew = builder.quickAddNew;
            this.displayFormatString = builder.displayFormatString;
            this.mask = builder.mask;
        }
    }

    /**
     * 基本类型字段构造器
     **/
    public static class FieldBuilder extends EntryBuilder {

        /**
         * 默认宽度
         */
        private static final String DEFAULT_WIDTH = "200";

        /**
         * 是否有超链接
         */
        private boolean isHyperlink;

        /**
         * 备注标签
         */
        private Tips tips;

        /**
         * 是否显示标题
         */
        private boolean showTitle = true;

        /**
         * 是否必录
         */
        private boolean mustInput = false;

        /**
         * 字段状态
         */
        private Features features;

        /**
         * 默认值
         */
        private Object defValue = null;

        /**
         * 是否是固定字段
         */
        private boolean isFixed = false;

        /**
         * 可见性
         */
        private String visible = "init,new,edit,view,submit,audit";

        /**
         * 是否无数据库字段
         */
        private boolean dbIgnore = true;

        /**
         * 取值字段名称
         */
        private String fieldName;

        /**
         * 是否不显示小数位
         */
        private boolean noDisplayScaleZero;

        /**
         * 是否数据改变时，触发事件
         */
        private boolean isFireUpdEvt = true;

        /**
         * 快速新增
         */
        private boolean quickAddNew = false;

        /**
         * 格式字符串
         */
        private String displayFormatString;

        /**
         * 掩码
         */
        private String mask;

        /**
         * Static factory; each subclass declares its own createInstance that hides this one, so
         * the class named in the call determines which builder is created.
         */
        public static FieldBuilder createInstance() {
            return new FieldBuilder();
        }

        public FieldBuilder setHyperlink(boolean hyperlink) {
            isHyperlink = hyperlink;
            return this;
        }

        public FieldBuilder setTips(Tips tips) {
            this.tips = tips;
            return this;
        }

        public FieldBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public FieldBuilder setMustInput(boolean mustInput) {
            this.mustInput = mustInput;
            return this;
        }

        public FieldBuilder setFeatures(Features features) {
            this.features = features;
            return this;
        }

        /**
         * Accepts any object; combo and date builders add their own String default that takes
         * precedence when it is non-null.
         */
        public FieldBuilder setDefValue(Object defValue) {
            this.defValue = defValue;
            return this;
        }

        public FieldBuilder setFixed(boolean fixed) {
            isFixed = fixed;
            return this;
        }

        /**
         * Replaces the whole default status list with the given comma-separated string, stored as
         * given.
         */
        public FieldBuilder setVisible(String visible) {
            this.visible = visible;
            return this;
        }

        public FieldBuilder setDbIgnore(boolean dbIgnore) {
            this.dbIgnore = dbIgnore;
            return this;
        }

        public FieldBuilder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public FieldBuilder setNoDisplayScaleZero(boolean noDisplayScaleZero) {
            this.noDisplayScaleZero = noDisplayScaleZero;
            return this;
        }

        public FieldBuilder setFireUpdEvt(boolean fireUpdEvt) {
            isFireUpdEvt = fireUpdEvt;
            return this;
        }

        public FieldBuilder setQuickAddNew(boolean quickAddNew) {
            this.quickAddNew = quickAddNew;
            return this;
        }

        public FieldBuilder setDisplayFormatString(String displayFormatString) {
            this.displayFormatString = displayFormatString;
            return this;
        }

        public FieldBuilder setMask(String mask) {
            this.mask = mask;
            return this;
        }

        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * 下拉文本框
     */
    public static class ComboBuilder extends FieldBuilder {

        /**
         * Separate from FieldBuilder's defValue; both exist on a combo builder, and
         * initComboBuilder prefers this one when it is non-null.
         */
        private String defValue;

        public static ComboBuilder createInstance() {
            return new ComboBuilder();
        }

        /**
         * Stores the string in the combo's own defValue, which initComboBuilder copies to the
         * entry; the entry's currencyFieldId is written only from an AmountBuilder.
         */
        public ComboBuilder setCurrencyFieldId(String defValue) {
            this.defValue = defValue;
            return this;
        }

        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * A null combo default leaves the value from setDefValue in place: setDefValue(1) with no
     * combo default keeps 1, while a combo default of "A" replaces it with "A".
     */
    private void initComboBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof ComboBuilder) {
            ComboBuilder builder = (ComboBuilder) entryBuilder;
            if (builder.defValue != null) {
                this.defValue = builder.defValue;
            }
        }
    }

    /**
     * Inherits all decimal settings, so initDecimalBuilder copies precision, scale and the rest
     * before initAmountBuilder adds the currency and precision type.
     */
    public static class AmountBuilder extends DecimalBuilder {

        /**
         * 当前币别
         */
        private String currencyFieldId;

        /**
         * 精度控制
         */
        private String amountPrecisionType;

        /**
         * Shadows DecimalBuilder's DECIMAL value; initAmountBuilder applies it after the decimal
         * step has run.
         */
        private FieldTypeEnum fieldType = FieldTypeEnum.AMOUNT;

        public static AmountBuilder createInstance() {
            return new AmountBuilder();
        }

        public AmountBuilder setCurrencyFieldId(String currencyFieldId) {
            this.currencyFieldId = currencyFieldId;
            return this;
        }

        public AmountBuilder setAmountPrecisionType(String amountPrecisionType) {
            this.amountPrecisionType = amountPrecisionType;
            return this;
        }
        
        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * Relies on running after initDecimalBuilder to overwrite DECIMAL with AMOUNT; currency and
     * precision type are copied even when null.
     */
    private void initAmountBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof AmountBuilder) {
            AmountBuilder builder = (AmountBuilder) entryBuilder;
            this.currencyFieldId = builder.currencyFieldId;
            this.amountPrecisionType = builder.amountPrecisionType;
            this.fieldType = builder.fieldType;
        }
    }

    /**
     * Single-value base data field holding the referenced entity id plus display and editing
     * options.
     */
    public static class BaseDataBuilder extends FieldBuilder {

        /**
         * 关联的基础资料
         */
        private String baseEntityId;

        /**
         * 允许查看基础资料详细信息
         */
        private boolean viewDetail = true;

        /**
         * 显示属性
         */
        private String displayProp = "name";

        /**
         * 显示维度
         */
        private int displayStyle = 0;

        /**
         * 基础资料编辑风格
         */
        private int basedataEditStyle = 0;

        /**
         * 字段类型
         */
        private FieldTypeEnum fieldType = FieldTypeEnum.BASE_DATA;

        public static BaseDataBuilder createInstance() {
            return new BaseDataBuilder();
        }

        public BaseDataBuilder setBaseEntityId(String baseEntityId) {
            this.baseEntityId = baseEntityId;
            return this;
        }

        public BaseDataBuilder setViewDetail(boolean viewDetail) {
            this.viewDetail = viewDetail;
            return this;
        }

        public BaseDataBuilder setDisplayProp(String displayProp) {
            this.displayProp = displayProp;
            return this;
        }

        public BaseDataBuilder setDisplayStyle(int displayStyle) {
            this.displayStyle = displayStyle;
            return this;
        }

        public BaseDataBuilder setBasedataEditStyle(int basedataEditStyle) {
            this.basedataEditStyle = basedataEditStyle;
            return this;
        }
        
        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * Also writes fieldType BASE_DATA, replacing any value given to setFieldType.
     */
    private void initBaseDataBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof BaseDataBuilder) {
            BaseDataBuilder builder = (BaseDataBuilder) entryBuilder;
            this.baseEntityId = builder.baseEntityId;
            this.viewDetail = builder.viewDetail;
            this.displayProp = builder.displayProp;
            this.displayStyle = builder.displayStyle;
            this.basedataEditStyle = builder.basedataEditStyle;
            this.fieldType = builder.fieldType;
        }
    }

    /**
     * Multi-value variant carrying only the entity id and display property; viewDetail,
     * displayStyle and basedataEditStyle are not copied and keep the entry defaults (true, 0, 0).
     */
    public static class MulBaseDataBuilder extends FieldBuilder {

        /**
         * 显示属性
         */
        private String displayProp = "name";

        /**
         * 关联的基础资料
         */
        private String baseEntityId;

        /**
         * 字段类型
         */
        private FieldTypeEnum fieldType = FieldTypeEnum.BASE_DATA;

        public static MulBaseDataBuilder createInstance() {
            return new MulBaseDataBuilder();
        }

        public MulBaseDataBuilder setDisplayProp(String displayProp) {
            this.displayProp = displayProp;
            return this;
        }

        public MulBaseDataBuilder setBaseEntityId(String baseEntityId) {
            this.baseEntityId = baseEntityId;
            return this;
        }

        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * Writes the same baseEntityId and displayProp fields as the single-value step; the two never
     * apply to the same builder.
     */
    private void initMulBaseDataBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof MulBaseDataBuilder) {
            MulBaseDataBuilder builder = (MulBaseDataBuilder) entryBuilder;
            this.baseEntityId = builder.baseEntityId;
            this.displayProp = builder.displayProp;
            this.fieldType = builder.fieldType;
        }
    }

    /**
     * Date range field: keys and names of the start and end properties plus prompt, region type
     * and a string default. It has no fieldType field, so the entry keeps the EntryBuilder value,
     * TEXT by default.
     */
    public static class DateRangeBuilder extends FieldBuilder {

        /**
         * 开始日期属性标识
         */
        private String startDateFieldKey;

        /**
         * 开始日期属性名称
         */
        private String startDateFieldName;

        /**
         * 结束日期属性标识
         */
        private String endDateFieldKey;

        /**
         * 结束日期属性名称
         */
        private String endDateFieldName;

        /**
         * 文本框提示
         */
        private LocaleString emptyText;

        /**
         * 区域类型
         */
        private Integer regionType = 1;

        /**
         * 默认值
         */
        private String defValue;

        public static DateRangeBuilder createInstance() {
            return new DateRangeBuilder();
        }

        public DateRangeBuilder setStartDateFieldKey(String startDateFieldKey) {
            this.startDateFieldKey = startDateFieldKey;
            return this;
        }

        public DateRangeBuilder setStartDateFieldName(String startDateFieldName) {
            this.startDateFieldName = startDateFieldName;
            return this;
        }

        public DateRangeBuilder setEndDateFieldKey(String endDateFieldKey) {
            this.endDateFieldKey = endDateFieldKey;
            return this;
        }

        public DateRangeBuilder setEndDateFieldName(String endDateFieldName) {
            this.endDateFieldName = endDateFieldName;
            return this;
        }

        public DateRangeBuilder setEmptyText(LocaleString emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        /**
         * Stored into an Integer field that starts at 1; because only an int can be passed here,
         * the field is never null.
         */
        public DateRangeBuilder setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public DateRangeBuilder setDefValue(String defValue) {
            this.defValue = defValue;
            return this;
        }
        
        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    private void initDateRangeBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof DateRangeBuilder) {
            DateRangeBuilder builder = (DateRangeBuilder) entryBuilder;
            this.startDateFieldKey = builder.startDateFieldKey;
            this.startDateFieldName = builder.startDateFieldName;
            this.endDateFieldKey = builder.endDateFieldKey;
            this.endDateFieldName = builder.endDateFieldName;
            this.emptyText = builder.emptyText;
            // Unboxing the Integer into the int field cannot throw, since the builder value is
            // always non-null.
            this.regionType = builder.regionType;
            // Same precedence rule as the combo step: only a non-null string default replaces the
            // FieldBuilder default.
            if (builder.defValue != null) {
                this.defValue = builder.defValue;
            }
        }
    }

    /**
     * Date-time field with bounds, time zone handling, default design and output format;
     * regionType defaults to 2 here, while the entry and date range builder use 1.
     */
    public static class DateTimeBuilder extends FieldBuilder {

        /**
         * 区域类型
         */
        private int regionType = 2;

        /**
         * 默认值
         */
        private String defValue;

        /**
         * 文本框提示
         */
        private LocaleString emptyText;

        /**
         * 最小日期值
         */
        private String minDate;

        /**
         * 最大日期值
         */
        private String maxDate;

        /**
         * 时区转化类型
         */
        private int timeZoneTransType = 0;

        /**
         * 关联组织
         */
        private String relateOrg;

        /**
         * 默认值
         */
        private DefValueDesign defValueDesign;

        /**
         * 使用客户端所在时区
         */
        private boolean useRegion;

        /**
         * 日期格式化方式
         *
         * <p> 默认yyyy-MM-dd HH:mm:ss</p>
         */
        private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        /**
         * 是否进行隐私保护
         */
        private int privacyType;

        /**
         * 字段类型
         */
        private FieldTypeEnum fieldType = FieldTypeEnum.DATE_TIME;

        public static DateTimeBuilder createInstance() {
            return new DateTimeBuilder();
        }

        public DateTimeBuilder setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public DateTimeBuilder setDefValue(String defValue) {
            this.defValue = defValue;
            return this;
        }

        public DateTimeBuilder setEmptyText(LocaleString emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        public DateTimeBuilder setMinDate(String minDate) {
            this.minDate = minDate;
            return this;
        }

        public DateTimeBuilder setMaxDate(String maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public DateTimeBuilder setTimeZoneTransType(int timeZoneTransType) {
            this.timeZoneTransType = timeZoneTransType;
            return this;
        }

        public DateTimeBuilder setRelateOrg(String relateOrg) {
            this.relateOrg = relateOrg;
            return this;
        }

        public DateTimeBuilder setDefValueDesign(DefValueDesign defValueDesign) {
            this.defValueDesign = defValueDesign;
            return this;
        }

        public DateTimeBuilder setUseRegion(boolean useRegion) {
            this.useRegion = useRegion;
            return this;
        }

        /**
         * The DateFormat is stored by reference and later handed to the entry, so entries built
         * from the same builder share one formatter instance.
         */
        public DateTimeBuilder setDateFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public DateTimeBuilder setPrivacyType(int privacyType) {
            this.privacyType = privacyType;
            return this;
        }
        
        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * Copies every setting unconditionally except the string default, which replaces an earlier
     * default only when non-null; regionType therefore ends up 2 for date-time entries unless
     * changed.
     */
    private void initDateTimeBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof DateTimeBuilder) {
            DateTimeBuilder builder = (DateTimeBuilder) entryBuilder;
            this.minDate = builder.minDate;
            this.maxDate = builder.maxDate;
            this.timeZoneTransType = builder.timeZoneTransType;
            this.relateOrg = builder.relateOrg;
            this.regionType = builder.regionType;
            if (builder.defValue != null) {
                this.defValue = builder.defValue;
            }
            this.defValueDesign = builder.defValueDesign;
            this.useRegion = builder.useRegion;
            // Replaces the entry's own freshly created formatter with the builder's instance.
            this.dateFormat = builder.dateFormat;
            this.emptyText = builder.emptyText;
            this.privacyType = builder.privacyType;
            this.fieldType = builder.fieldType;
        }
    }

    /**
     * Numeric settings whose defaults differ from the entry's: dataScope "[0,100]" instead of null
     * and enableNull true instead of false, so decimal and amount entries get these unless they
     * are overridden.
     */
    public static class DecimalBuilder extends FieldBuilder {

        /**
         * 精度
         */
        private int precision = 15;

        /**
         * 小数位数
         */
        private int scale = 2;

        /**
         * 零显示
         */
        private boolean zeroShow = true;

        /**
         * 数值范围控制
         */
        private String dataScope = "[0,100]";

        /**
         * 主题控制属性名
         */
        private String controlPropName;

        /**
         * 是否允许空值
         */
        private boolean enableNull = true;

        /**
         * 编辑风格
         */
        private String editingMode = "summary";

        /**
         * 默认最大长度
         */
        private int maxLength = 50;

        /**
         * 文本框编辑方式
         */
        private int editStyle;

        /**
         * 字段类型
         */
        private FieldTypeEnum fieldType = FieldTypeEnum.DECIMAL;

        public static DecimalBuilder createInstance() {
            return new DecimalBuilder();
        }

        public DecimalBuilder setPrecision(int precision) {
            this.precision = precision;
            return this;
        }

        public DecimalBuilder setScale(int scale) {
            this.scale = scale;
            return this;
        }

        public DecimalBuilder setZeroShow(boolean zeroShow) {
            this.zeroShow = zeroShow;
            return this;
        }

        public DecimalBuilder setDataScope(String dataScope) {
            this.dataScope = dataScope;
            return this;
        }

        public DecimalBuilder setControlPropName(String controlPropName) {
            this.controlPropName = controlPropName;
            return this;
        }

        public DecimalBuilder setEnableNull(boolean enableNull) {
            this.enableNull = enableNull;
            return this;
        }

        public DecimalBuilder setEditingMode(String editingMode) {
            this.editingMode = editingMode;
            return this;
        }

        /**
         * TextFieldBuilder has separate maxLength and editStyle fields; the two builder classes
         * are unrelated, so only one init step writes these entry fields.
         */
        public DecimalBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public DecimalBuilder setEditStyle(int editStyle) {
            this.editStyle = editStyle;
            return this;
        }
        
        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }
    
    /**
     * Also runs for AmountBuilder, which is a DecimalBuilder; the fieldType written here is
     * replaced for amounts by the following step.
     */
    private void initDecimalBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof DecimalBuilder) {
            DecimalBuilder builder = (DecimalBuilder) entryBuilder;
            this.precision = builder.precision;
            this.scale = builder.scale;
            this.zeroShow = builder.zeroShow;
            this.dataScope = builder.dataScope;
            this.controlPropName = builder.controlPropName;
            this.enableNull = builder.enableNull;
            this.editingMode = builder.editingMode;
            this.maxLength = builder.maxLength;
            this.editStyle = builder.editStyle;
            this.fieldType = builder.fieldType;
        }
    }

    /**
     * Text field whose maxLength defaults to 255. It has no fieldType field, so the entry keeps
     * the EntryBuilder value, TEXT unless setFieldType changed it.
     */
    public static class TextFieldBuilder extends FieldBuilder {

        /**
         * 默认最大长度
         */
        private int maxLength = 255;

        /**
         * 文本框编辑方式
         */
        private int editStyle;

        public static TextFieldBuilder createInstance() {
            return new TextFieldBuilder();
        }

        public TextFieldBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public TextFieldBuilder setEditStyle(int editStyle) {
            this.editStyle = editStyle;
            return this;
        }

        @Override
        public DynamicEntry build() {
            return new DynamicEntry(this);
        }
    }

    /**
     * Entries from other builders keep maxLength 50 and editStyle 0 unless the decimal step set
     * them.
     */
    private void initTextFieldBuilder(EntryBuilder entryBuilder) {
        if (entryBuilder instanceof TextFieldBuilder) {
            TextFieldBuilder builder = (TextFieldBuilder) entryBuilder;
            this.maxLength = builder.maxLength;
            this.editStyle = builder.editStyle;
        }
    }

    // getter

    public String getKey() {
        return key;
    }

    public FieldIdGenerationParam getFieldIdGenerationParam() {
        return this.fieldIdGenerationParam;
    }

    public String getName() {
        return name;
    }

    public String getForeColor() {
        return foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public String getLock() {
        return lock;
    }

    /**
     * Derived by setWidth for builder-built entries, e.g. 140px for a short caption; null for
     * entries from the no-arg constructor.
     */
    public String getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTextAlign() {
        return textAlign;
    }

    /**
     * Returns the class constant "200" without a unit; it does not depend on the per-entry width
     * computed by setWidth.
     */
    public static String getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    public boolean isHyperlink() {
        return isHyperlink;
    }

    public Tips getTips() {
        return tips;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * Either the object passed to FieldBuilder.setDefValue or, for combo, date range and date time
     * builders, their own non-null string default.
     */
    public Object getDefValue() {
        return defValue;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public String getVisible() {
        return visible;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public boolean isFireUpdEvt() {
        return isFireUpdEvt;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public String getMask() {
        return mask;
    }

    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public String getAmountPrecisionType() {
        return amountPrecisionType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public boolean isViewDetail() {
        return viewDetail;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public String getEndDateFieldName() {
        return endDateFieldName;
    }

    public LocaleString getEmptyText() {
        return emptyText;
    }

    /**
     * 1 by default and for date ranges, 2 for date-time builders unless changed.
     */
    public int getRegionType() {
        return regionType;
    }

    public String getMinDate() {
        return minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public String getRelateOrg() {
        return relateOrg;
    }

    public DefValueDesign getDefValueDesign() {
        return defValueDesign;
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    /**
     * Returns the stored formatter itself, so changes made to it are seen by every entry that
     * shares it.
     */
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    /**
     * "[0,100]" for decimal and amount entries unless changed; null for entries from other
     * builders.
     */
    public String getDataScope() {
        return dataScope;
    }

    public String getControlPropName() {
        return controlPropName;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public String getEditingMode() {
        return editingMode;
    }

    /**
     * 255 for text builders; otherwise 50, from the decimal builder or the entry default.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public int getEditStyle() {
        return editStyle;
    }

    public boolean isGroupContainer() {
        return isGroupContainer;
    }

    /**
     * Null for entries from the no-arg constructor, or when null was passed to setFieldType on a
     * builder that keeps the value.
     */
    public FieldTypeEnum getFieldType() {
        return fieldType;
    }
}
