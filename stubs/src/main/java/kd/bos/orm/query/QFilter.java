/* Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QFilter: builds a filter (property, operator, value, nested AND/OR filters) and evaluates it on in-memory records; paths go through references and entry rows (true if any row matches). */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class QFilter {
    private static final Pattern EXPRESSION = Pattern.compile(
            "\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|(?:not\\s+)?in|(?:not\\s+)?like)\\s*\\(?\\s*\\?\\s*\\)?\\s*",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final boolean expressValue;
    private final List<Nest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expressValue = isExpressValue;
    }

    // 只支持单个条件："字段 运算符 ?"
    public static QFilter of(String expression, Object... params) {
        Matcher matcher = EXPRESSION.matcher(expression);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        return new QFilter(matcher.group(1), matcher.group(2).replaceAll("\\s+", " "), params.length > 0 ? params[0] : null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Nest(true, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Nest(false, filter));
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpressValue() {
        return expressValue;
    }

    // 求值：自身条件与嵌套条件按添加顺序依次 AND/OR
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Nest nest : nests) {
            result = nest.and ? result && nest.filter.test(row) : result || nest.filter.test(row);
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object expected = expressValue && value instanceof String ? row.get((String) value) : value;
        if (property.matches("-?\\d+(\\.\\d+)?")) {
            return match(property, expected);
        }
        List<Object> actuals = new ArrayList<>();
        collect(row, property, actuals);
        for (Object actual : actuals) {
            if (match(actual, expected)) {
                return true;
            }
        }
        return false;
    }

    // 取路径上的值：基础资料字段取其 id，分录取行主键，多选基础资料取各行的基础资料 id
    private static void collect(DynamicObject obj, String path, List<Object> out) {
        DataEntityPropertyCollection props = obj.getDataEntityType().getProperties();
        IDataEntityProperty prop = props.get(path);
        if (prop instanceof BasedataProp) {
            out.add(obj.get(((BasedataProp) prop).getRefIdPropName()));
        } else if (prop instanceof DynamicCollectionProperty) {
            for (DynamicObject row : obj.getDynamicObjectCollection(path)) {
                out.add(prop instanceof EntryProp ? row.getPkValue() : row.get("fbasedataid_id"));
            }
        } else if (prop != null || path.indexOf('.') < 0) {
            out.add(obj.get(path));
        } else {
            String head = path.substring(0, path.indexOf('.'));
            String rest = path.substring(head.length() + 1);
            Object value = obj.get(head);
            if (value instanceof DynamicObject) {
                collect((DynamicObject) value, rest, out);
            } else if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DataEntityPropertyCollection rowProps = row.getDataEntityType().getProperties();
                    if (!rowProps.containsKey(rest.split("\\.")[0]) && rowProps.containsKey("fbasedataid")) {
                        row = row.getDynamicObject("fbasedataid");
                    }
                    if (row == null) {
                        out.add(null);
                    } else {
                        collect(row, rest, out);
                    }
                }
            } else {
                out.add(null);
            }
        }
    }

    private boolean match(Object actual, Object expected) {
        Integer c;
        switch (cp.trim().replaceAll("\\s+", " ").toLowerCase()) {
            case "=":
                return eq(actual, expected);
            case "!=":
            case "<>":
                return norm(actual) != null && !eq(actual, expected);
            case ">":
                return (c = compare(actual, expected)) != null && c > 0;
            case ">=":
                return (c = compare(actual, expected)) != null && c >= 0;
            case "<":
                return (c = compare(actual, expected)) != null && c < 0;
            case "<=":
                return (c = compare(actual, expected)) != null && c <= 0;
            case "in":
                return norm(actual) != null && in(actual, expected);
            case "not in":
                return norm(actual) != null && !in(actual, expected);
            case "like":
                return norm(actual) != null && like(actual, expected);
            case "not like":
                return norm(actual) != null && !like(actual, expected);
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static Object norm(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    private static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : String.valueOf(a).equals(String.valueOf(b));
    }

    // 有一方为数值时按数值比较，否则日期按时间、文本按字典序；不可比时为 null
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date || a instanceof String && b instanceof String) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }

    private static BigDecimal number(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean bool(Object value) {
        String text = String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static boolean in(Object actual, Object expected) {
        List<Object> candidates = values(expected);
        if (candidates == null) {
            return eq(actual, expected);
        }
        for (Object candidate : candidates) {
            if (eq(actual, candidate)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(Object actual, Object pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : String.valueOf(norm(pattern)).toCharArray()) {
            if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Character.isLetterOrDigit(ch) ? "" : "\\").append(ch);
            }
        }
        return String.valueOf(norm(actual)).matches(regex.toString());
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return null;
    }

    private static String text(Object value) {
        List<Object> list = values(value);
        if (list != null) {
            return list.stream().map(QFilter::text).collect(Collectors.joining(",", "(", ")"));
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ').append(text(value));
        for (Nest nest : nests) {
            text.append(nest.and ? " AND (" : " OR (").append(nest.filter).append(')');
        }
        return text.toString();
    }

    private static final class Nest {
        private final boolean and;
        private final QFilter filter;

        Nest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }
    }
}
