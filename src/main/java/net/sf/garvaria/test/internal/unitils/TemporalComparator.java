/*
 * Compares dates and calendars by rendering each one as a timestamp string with milliseconds and
 * zone offset in the default time zone, then comparing the strings. A Date and a Calendar for the
 * same instant therefore match. canCompare accepts only nulls, Dates and Calendars. compare
 * returns a Difference holding both strings when they differ, and null when they match; two nulls
 * match, while one null against a date does not.
 */
package net.sf.garvaria.test.internal.unitils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.unitils.reflectionassert.ReflectionComparator;
import org.unitils.reflectionassert.comparator.Comparator;
import org.unitils.reflectionassert.difference.Difference;

/**
 * Compares temporal values by their ISO 8601 values with millis.
 */
public class TemporalComparator implements Comparator {
    public boolean canCompare(Object left, Object right) {
        return isAllowed(left) && isAllowed(right);
    }

    private boolean isAllowed(Object o) {
        return (null == o) || (o instanceof Date) || (o instanceof Calendar);
    }

    public Difference compare(Object left, Object right, boolean onlyFirstDifference, ReflectionComparator reflectionComparator) {
        String sLeft = asString(left);
        String sRight = asString(right);
        if (!sLeft.equals(sRight)) {
            return new Difference("Different temporal values", sLeft, sRight);
        }
        return null;
    }

    private String asString(Object o) {
        if (null == o) {
            return String.valueOf(o);
        }
        // A new formatter is made on every call because SimpleDateFormat keeps mutable state; a
        // Calendar's own time zone is ignored once getTime is formatted.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        if (o instanceof Calendar) {
            return f.format(((Calendar) o).getTime());
        } else if (o instanceof Date) {
            return f.format((Date) o);
        }
        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }
}
