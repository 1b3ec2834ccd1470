/*
 * Defines the Compatible annotation that key fields carry and the value-checking rules that go
 * with it. checkAcceptableThenConvert converts a raw value to the annotation's target type. For
 * numeric and string targets, a non-empty accepts list then limits the result to those values.
 * Array targets are delegated to ImmutableArray or MutableArray with the component type, and
 * JSON-like targets become a Map. Any value that cannot be converted, or is not accepted, yields
 * null.
 */
package com.netease.lava.nertc.compat.core;

import com.netease.lava.nertc.base.JsonUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class CompatiblePolicy {
    /**
     * RUNTIME retention is what lets the reflection in CompatibleKey read this annotation; FIELD
     * target limits it to fields.
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Compatible {
        /**
         * 期望的数据类型，实际的值如果不符合规则，是不会被视为有效值的
         * @return see {@link Type}
         */
        Type target() default Type.STRING;

        /**
         * 期望的元素类型
         * 仅在期望复合类型的时候才需要传入
         * @return see {@link Type}
         */
        Type component() default Type.STRING;

        /**
         * 可接受的值列表，如果属性为整型或者浮点类型，需转换成String
         * @return Empty value means that all values are acceptable
         */
        String[] accepts() default {};
    }

    /**
     * Each constant carries a Java class. For IMA and MA targets, the class of the component
     * constant is passed as the element type to the array converters.
     */
    public enum Type {
        INT(Integer.class),
        LONG(Long.class),
        FLOAT(Float.class),
        DOUBLE(Double.class),
        BOOL(Boolean.class),
        STRING(String.class),
        IMA(ImmutableArray.class),
        MA(MutableArray.class),
        JSON(Map.class),
        COLLECTION(JSONObject.class);
        public final Class<?> type;

        Type(Class<?> type) {
            this.type = type;
        }
    }

    /**
     * A null value or a missing annotation gives null before any conversion runs.
     */
    @SuppressWarnings("unchecked")
    public static Object checkAcceptableThenConvert(Object value, Compatible compatible) {
        if (value != null && compatible != null) {
            return checkAcceptableThenConvert(value, compatible.target(), compatible.component(), compatible.accepts());
        }
        return null;
    }

    /**
     * @param value 原始值
     * @param type 目标类型
     * @param element 复合类型的元素类型
     * @param details 可用的值
     * @return 不能转换或者不在可用的范围内时，返回null
     *
     */
    @SuppressWarnings("unchecked")
    public static Object checkAcceptableThenConvert(Object value, Type type, Type element, String[] details) {
        if (value == null) {
            return null;
        }
        // Numeric cases convert first; a null conversion breaks out to the final return null. An
        // Integer 7 checked against accepts "0" to "5" matches none and gives null.
        switch (type) {
            case INT: {
                Integer temp = TypeConverter.toInteger(value);
                if (temp != null) {
                    for (String allow : details) {
                        // Each accepted string is parsed on every call, so an entry that is not a
                        // number throws NumberFormatException here.
                        if (Integer.parseInt(allow) == temp) {
                            return temp;
                        }
                    }
                    // An empty accepts list means any converted value is kept.
                    return details.length == 0 ? temp : null;
                }
            }
            break;
            case LONG: {
                Long temp = TypeConverter.toLong(value);
                if (temp != null) {
                    for (String allow : details) {
                        if (Long.parseLong(allow) == temp) {
                            return temp;
                        }
                    }
                    return details.length == 0 ? temp : null;
                }
            }
            break;
            case FLOAT: {
                Float temp = TypeConverter.toFloat(value);
                if (temp != null) {
                    for (String allow : details) {
                        // Floats are matched by exact equality with the parsed accepted string.
                        if (Float.parseFloat(allow) == temp) {
                            return temp;
                        }
                    }
                    return details.length == 0 ? temp : null;
                }
            }
            break;
            case DOUBLE: {
                Double temp = TypeConverter.toDouble(value);
                if (temp != null) {
                    for (String allow : details) {
                        if (Double.parseDouble(allow) == temp) {
                            return temp;
                        }
                    }
                    return details.length == 0 ? temp : null;
                }
            }
            break;
            case BOOL: {
                // Booleans ignore the accepts list and return whatever the conversion gives, null
                // included.
                return TypeConverter.toBoolean(value);
            }
            case STRING: {
                String temp = TypeConverter.toString(value);
                if (temp != null) {
                    for (String allow : details) {
                        // String matching is exact and case-sensitive.
                        if (allow.equals(temp)) {
                            return temp;
                        }
                    }
                    return details.length == 0 ? temp : null;
                }
            }
            break;
            // Array targets ignore accepts; element decides the class each item is converted to.
            case IMA: {
                return ImmutableArray.convert(element.type, value);
            }
            case MA: {
                return MutableArray.convert(element.type, value);
            }
            // COLLECTION and JSON share one branch. A non-JSONObject value gives an empty map
            // rather than null, so these keys are never rejected for a non-null value.
            case COLLECTION:
            case JSON: {
                if (value instanceof JSONObject) {
                    return JsonUtils.parserToMap((JSONObject) value);
                } else {
                    return Collections.emptyMap();
                }
            }
            default:
                return null;
        }
        return null;
    }
}
