/*
 * Tests DeepEquals.matches, which is expected to return normally when two objects agree field by
 * field and to throw an AssertionError otherwise. That error must report every differing field.
 * Dates are expected to compare by instant across Date and Calendar, and numbers by value across
 * Long and Integer.
 */
package net.sf.garvaria.test.unitils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DeepEqualsTest {

    public static class Item {
        private final String name;
        /**
         * amount is typed Object so that one field can hold values of different types, such as
         * Long against Integer or Date against Calendar.
         */
        private final Object amount;

        Item(String name, Object amount) {
            this.name = name;
            this.amount = amount;
        }
    }

    @Test
    public void matchesObjectsEqualFieldByField() {
        DeepEquals.matches(new Item("a", 1L), new Item("a", 1L));
    }

    @Test
    public void failsWithAReportOfEachDifference() {
        try {
            DeepEquals.matches(new Item("a", 1L), new Item("b", 2L));
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("name: expected: \"a\", actual: \"b\""));
            assertTrue(e.getMessage(), e.getMessage().contains("amount: expected: 1, actual: 2"));
            return;
        }
        fail("Should fail");
    }

    @Test
    public void comparesDatesByInstantAndNumbersByValue() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(123456789L);
        // The Date and the Calendar hold the same 123456789 ms instant, so the two items must
        // match.
        DeepEquals.matches(new Item("a", new Date(123456789L)), new Item("a", calendar));
        DeepEquals.matches(new Item("a", 5L), new Item("a", 5));
        try {
            // 123456788 against 123456789 is one millisecond apart, and this comparison is
            // expected to throw.
            DeepEquals.matches(new Date(123456788L), calendar);
        } catch (AssertionError e) {
            return;
        }
        fail("A millisecond apart should differ");
    }
}
