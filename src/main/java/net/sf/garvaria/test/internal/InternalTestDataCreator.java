/*
 * Builds repeatable sample values for a requested class. Strings, numbers, booleans, temporal
 * types, enums and arrays are derived from a seed value and an index. Other concrete classes are
 * instantiated and filled through their one-argument set methods. Every number starts from
 * repeatableHashCode of the seed's string form plus the index, so the same seed and index give the
 * same value on every run. create dispatches on the type, and populateBean calls back into create
 * for each property with the property name as the new seed. The rootLevel flag, shared across
 * these calls, decides whether nested beans are built or left null.
 */
package net.sf.garvaria.test.internal;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang.reflect.FieldUtils;

/**
 * Creates repeatable test data for a given type.
 */
public class InternalTestDataCreator {

    private final boolean recurse;
    private final boolean minimal;

    /**
     * True until the first bean is built; after that, bean-typed values come back null unless
     * recurse is set, and the flag stays false for the rest of this instance's life.
     */
    private boolean rootLevel = true;

    /**
     * Creates repeatable test data for a given type.
     *
     * @param recurse if true, recursively populates properties of bean types, otherwise leaves them null
     * @param minimal if true, only required non-null fields will be populated, otherwise all and only settable fields
     */
    public InternalTestDataCreator(boolean recurse, boolean minimal) {
        this.recurse = recurse;
        this.minimal = minimal;
    }

    /**
     * Creates a test data.
     *
     * @param type      the class of value to create
     * @param baseValue some value used to seed the creation
     * @param index test item index
     * @param <T>       the type of value to create
     * @return created value
     */
    public <T> T create(Class<T> type, Object baseValue, int index) {
        // Branch order matters: Timestamp and java.sql.Date are tested before java.util.Date,
        // which both extend, so they are not answered with a plain java.util.Date.
        if (String.class.equals(type)) {
            // E.g. seed "name" and index 7 give "name007"; the index part is always three digits.
            return (T) (String.valueOf(baseValue) + prettyIntAsString(index));
        } else if (byte[].class.equals(type)) {
            return (T) (String.valueOf(baseValue) + prettyIntAsString(index)).getBytes();
        } else if (Boolean.class.equals(type)) {
            // Even indexes give true and odd ones false, so neighbouring items alternate.
            return (T) Boolean.valueOf(0 == index % 2);
        } else if (boolean.class.equals(type)) {
            return (T) Boolean.valueOf(0 == index % 2);
        } else if (Long.class.equals(type)) {
            return (T) createLong(baseValue, index);
        } else if (long.class.equals(type)) {
            return (T) createLong(baseValue, index);
        } else if (Integer.class.equals(type)) {
            return (T) createInteger(baseValue, index);
        } else if (int.class.equals(type)) {
            return (T) createInteger(baseValue, index);
        } else if (Short.class.equals(type)) {
            return (T) createShort(baseValue, index);
        } else if (short.class.equals(type)) {
            return (T) createShort(baseValue, index);
        } else if (Double.class.equals(type)) {
            // Double divides the long by 10 and Float by 100, e.g. 97005 becomes 9700.5 or 970.05.
            return (T) new Double(createLong(baseValue, index) / 10d);
        } else if (double.class.equals(type)) {
            return (T) Double.valueOf(createLong(baseValue, index) / 10d);
        } else if (Float.class.equals(type)) {
            return (T) new Float(createLong(baseValue, index) / 100f);
        } else if (float.class.equals(type)) {
            return (T) Float.valueOf(createLong(baseValue, index) / 100f);
        } else if (Timestamp.class.isAssignableFrom(type)) {
            return (T) createSqlTimestamp(baseValue, index);
        } else if (Date.class.isAssignableFrom(type)) {
            return (T) createSqlDate(baseValue, index);
        } else if (Calendar.class.isAssignableFrom(type)) {
            return (T) createCalendar(baseValue, index);
        } else if (java.util.Date.class.isAssignableFrom(type)) {
            return (T) createCalendar(baseValue, index).getTime();
        } else if (Enum.class.isAssignableFrom(type)) {
            // getEnumConstants returns null when the class is not itself an enum, for example Enum
            // itself.
            Object[] values = type.getEnumConstants();
            if (null == values) {
                return null;
            }
            // E.g. an offset of 102 over three constants selects constant 0.
            int valueId = getOffset(baseValue, index) % values.length;
            return (T) values[valueId];
        } else if (type.isArray()) {
            return (T) createArray(type.getComponentType(), baseValue, index);
        } else if (type.isInterface() || !(rootLevel || recurse)) {
            return null;
        }
        rootLevel = false;
        return createBean(type, baseValue, index);
    }

    private Timestamp createSqlTimestamp(Object baseValue, int index) {
        return new Timestamp(createCalendar(baseValue, index).getTime().getTime());
    }

    private Date createSqlDate(Object baseValue, int index) {
        return new Date(createCalendar(baseValue, index).getTime().getTime());
    }

    private Long createLong(Object baseValue, int index) {
        // The seed hash is cut to four digits and shifted left by three, then the index's last
        // three digits fill the low part. E.g. seed "a" (hash 97) and index 5 give 97 * 1000 + 5 =
        // 97005.
        return new Long(Math.abs(repeatableHashCode(baseValue)) % 10000 * 1000 + prettyInt(index));
    }

    private Integer createInteger(Object baseValue, int index) {
        // Keeps the low six digits, e.g. 97005 stays 97005.
        return createLong(baseValue, index).intValue() % 1000000;
    }

    private Short createShort(Object baseValue, int index) {
        // Keeps the low four digits, e.g. 97005 becomes 7005, which fits in a short.
        return (short) (createLong(baseValue, index) % 10000);
    }

    private <T> T[] createArray(Class<T> type, Object baseValue, int index) {
        // rootLevel is restored before each element, so a root-level array of beans gets all three
        // elements populated, not only the first; elements use index, index + 1 and index + 2.
        boolean isRootLevel = rootLevel;
        T[] array = (T[]) Array.newInstance(type, 3);
        array[0] = create(type, baseValue, index);
        rootLevel = isRootLevel;
        array[1] = create(type, baseValue, index + 1);
        rootLevel = isRootLevel;
        array[2] = create(type, baseValue, index + 2);
        return array;
    }

    private <T> T createBean(Class<T> type, Object baseValue, int index) {
        try {
            // Needs an accessible no-argument constructor; any failure here or while populating is
            // rethrown as a RuntimeException naming the type.
            T instance = type.newInstance();
            populateBean(instance, baseValue, index);
            return instance;
        } catch (Exception e) {
            throw new RuntimeException("Cannot instantiate class " + type, e);
        }
    }

    private void populateBean(Object bean, Object baseValue, int index) {
        // Property values are seeded from this bean's seed and index combined, so the same
        // property name gives different values in different parents.
        index = getOffset(baseValue, index);
        Method[] allMethods = bean.getClass().getMethods();
        // getMethods returns methods in no fixed order, so sorting keeps the sequence of setter
        // calls the same on every run.
        Arrays.sort(allMethods, new MethodComparator());

        for (int i = 0; i < allMethods.length; i++) {
            Method method = allMethods[i];
            String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            String returnTypeName = method.getReturnType().toString();
            if (!isSetter(methodName, parameterTypes, returnTypeName)) {
                continue;
            }

            Class<?> paramType = parameterTypes[0];
            String propertyName = extractPropertyName(methodName);
            // The property name becomes the seed, e.g. setFirstName is given a value derived from
            // "firstName".
            Object value = create(paramType, propertyName, index);
            // With forceAccess true, non-public fields are found too, including inherited ones; a
            // setter with no matching field is skipped, because its annotations cannot be read.
            Field field = FieldUtils.getField(bean.getClass(), propertyName, true);
            if (null == value || null == field) {
                continue;
            }

            // Trimming happens before the minimal check, and both read annotations from the field,
            // not from the setter.
            value = alignValueToValidations(value, field);
            if (isNullableValueInMinimal(value, field)) {
                continue;
            }

            setValue(bean, method, propertyName, value);
        }
    }


    /**
     * Aligns field value to appropriate validation annotations, e.g. shortens the string to match javax.validation.constraints.Size.max().
     *
     * @param value field value
     * @param field field of interest
     * @return processed value
     */
    private Object alignValueToValidations(Object value, Field field) {
        // Only strings are trimmed. The tail is kept so the index digits survive, e.g. "name007"
        // with max 5 becomes "me007".
        if (value instanceof String) {
            Size size = extractAnnotation(field.getAnnotations(), Size.class, null);
            if (null != size) {
                String sValue = (String) value;
                int length = sValue.length();
                int max = size.max();
                if (length > max) {
                    value = sValue.substring(length - max, length);
                }
            }
        }
        return value;
    }

    /**
     * Checks if the value may be left out because minimal mode is on and the field is not annotated with NotNull.
     *
     * @param value field value
     * @param field field of interest
     * @return true if the value should not be set
     */
    private boolean isNullableValueInMinimal(Object value, Field field) {
        if (minimal) {
            NotNull notNull = extractAnnotation(field.getAnnotations(), NotNull.class, null);
            return null == notNull;
        }
        return false;
    }

    /**
     * Searches the given annotations depth first, descending into the annotations on each
     * annotation's type, so a constraint used as a meta-annotation is also found.
     */
    private <T extends Annotation> T extractAnnotation(Annotation[] annotations, Class<T> type, HashSet<Annotation> processed) {
        if (null == processed) {
            processed = new HashSet<Annotation>();
        }

        for (int i = 0; i < annotations.length; i++) {
            Annotation annotation = annotations[i];

            // Annotation types annotate each other, for example through Retention and Documented,
            // so the shared processed set is what stops the recursion from looping.
            if (!processed.contains(annotation)) {
                processed.add(annotation);
            } else {
                continue;
            }

            // The annotation's runtime class is a proxy implementing the annotation interface, so
            // isAssignableFrom is used rather than equality.
            if (type.isAssignableFrom(annotation.getClass())) {
                return (T) annotation;
            }

            T extracted = extractAnnotation(annotation.annotationType().getAnnotations(), type, processed);
            if (null != extracted) {
                return extracted;
            }
        }

        return null;
    }

    private class MethodComparator implements Comparator<Method> {
        public int compare(Method m1, Method m2) {
            // The key is the declaring class name followed by the method name, so overloads with
            // the same name compare equal.
            return (m1.getDeclaringClass().getName() + m1.getName()).compareTo(m2.getDeclaringClass().getName() + m2.getName());
        }
    }

    private boolean isSetter(String methodName, Class<?>[] parameterTypes, String returnTypeName) {
        return methodName.startsWith("set") && 1 == parameterTypes.length; //FIXME add validation on void as return type
    }

    private String extractPropertyName(String methodName) {
        // Drops "set" and lowercases the next letter, e.g. "setFirstName" gives "firstName".
        return methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
    }

    private void setValue(Object bean, Method method, String propertyName, Object value) {
        try {
            method.invoke(bean, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Cannot set bean property " + propertyName);
        }
    }

    private Calendar createCalendar(Object baseValue, int index) {
        // Base time is 1950-01-01 02:03:04.000 in the default time zone. Month 0 is January in
        // GregorianCalendar.
        Calendar c = new GregorianCalendar(1950, 0, 1, 2, 3, 4);
        // The same amount, from 0 to 999, is added to each field in turn, and each addition
        // carries over into larger fields. E.g. an amount of 102 gives 1958-10-13 03:46:46.102 in
        // a zone with no shift over that span.
        c.add(Calendar.MILLISECOND, prettyInt(getOffset(baseValue, index)));
        c.add(Calendar.SECOND, prettyInt(getOffset(baseValue, index)));
        c.add(Calendar.MINUTE, prettyInt(getOffset(baseValue, index)));
        c.add(Calendar.DAY_OF_MONTH, prettyInt(getOffset(baseValue, index)));
        c.add(Calendar.MONTH, prettyInt(getOffset(baseValue, index)));
        return c;
    }

    private int getOffset(Object value, int i) {
        // E.g. seed "a" (hash 97) and index 5 give 102; the result stays below one million.
        return (i + Math.abs(repeatableHashCode(value))) % 1000000;
    }

    private int repeatableHashCode(Object value) {
        // Hashes the seed's string form with the usual 31-based string hash, so the result depends
        // only on toString output and never on object identity; null hashes as "null".
        String s = String.valueOf(value);
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        return h;
    }

    private int prettyInt(int i) {
        // Keeps the last three digits of the absolute value, e.g. -1234 gives 234.
        return Math.abs(i) % 1000;
    }

    private String prettyIntAsString(int i) {
        int r = prettyInt(i);
        StringBuilder sb = new StringBuilder();
        // Left-pads to three digits, e.g. 7 gives "007" and 45 gives "045".
        if (r < 100) {
            sb.append('0');
        }
        if (r < 10) {
            sb.append('0');
        }
        sb.append(r);
        return sb.toString();
    }

}
