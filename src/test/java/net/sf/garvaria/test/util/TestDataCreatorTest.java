/*
 * Tests TestDataCreator, which fills beans with generated values through their setters. The tests
 * expect the values to be deterministic for a given base name and index, and nested beans to be
 * filled only when recursion is requested. Interface-typed properties are expected to stay null,
 * and strings to be cut to their @Size maximum. createMinimal is expected to fill only fields
 * marked @NotNull, whether directly or through an annotation that carries it.
 */
package net.sf.garvaria.test.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import net.sf.garvaria.test.unitils.DeepEquals;

import org.junit.Test;

public class TestDataCreatorTest {

    public enum Colour { RED, GREEN, BLUE }

    /**
     * Each property has a setter but no getter; the test reads the private fields directly, which
     * a nested class may do.
     */
    public static class Sample {
        private String name;
        private byte[] data;
        private Boolean flag;
        private Long count;
        private Integer number;
        private Short small;
        private Double ratio;
        private Float share;
        private Timestamp stamp;
        private java.sql.Date day;
        private Calendar calendar;
        private java.util.Date date;
        private Colour colour;
        private String[] names;

        public void setName(String name) { this.name = name; }
        public void setData(byte[] data) { this.data = data; }
        public void setFlag(Boolean flag) { this.flag = flag; }
        public void setCount(Long count) { this.count = count; }
        public void setNumber(Integer number) { this.number = number; }
        public void setSmall(Short small) { this.small = small; }
        public void setRatio(Double ratio) { this.ratio = ratio; }
        public void setShare(Float share) { this.share = share; }
        public void setStamp(Timestamp stamp) { this.stamp = stamp; }
        public void setDay(java.sql.Date day) { this.day = day; }
        public void setCalendar(Calendar calendar) { this.calendar = calendar; }
        public void setDate(java.util.Date date) { this.date = date; }
        public void setColour(Colour colour) { this.colour = colour; }
        public void setNames(String[] names) { this.names = names; }
    }

    public static class Inner {
        private String value;

        public void setValue(String value) { this.value = value; }
    }

    public static class Outer {
        private Inner inner;
        private Runnable task;

        public void setInner(Inner inner) { this.inner = inner; }
        public void setTask(Runnable task) { this.task = task; }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @NotNull
    public @interface Required {
    }

    public static class Limited {
        @Size(max = 5)
        private String lastName;
        @NotNull
        private String code;
        @Required
        private String label;
        private String comment;

        public void setLastName(String lastName) { this.lastName = lastName; }
        public void setCode(String code) { this.code = code; }
        public void setLabel(String label) { this.label = label; }
        public void setComment(String comment) { this.comment = comment; }
    }

    private final TestDataCreator creator = new TestDataCreator();

    @Test
    public void createFillsEverySupportedProperty() {
        // A base of "name" and an index of 7 give "name007": the index is padded to three digits.
        assertEquals("name007", creator.create(String.class, "name", 7));

        Sample sample = creator.create(Sample.class);
        assertTrue(sample.name, sample.name.matches("name\\d{3}"));
        // The byte array is expected to hold 7 elements, and the String array below to hold 3,
        // with the last one filled.
        assertEquals(7, sample.data.length);
        for (Object value : new Object[] { sample.flag, sample.count, sample.number, sample.small, sample.ratio,
                sample.share, sample.stamp, sample.day, sample.calendar, sample.date, sample.colour }) {
            assertNotNull(value);
        }
        assertEquals(3, sample.names.length);
        assertNotNull(sample.names[2]);
    }

    @Test
    public void sameArgumentsGiveSameValues() {
        // Two creations from base "base" and index 5 must match field by field, which proves the
        // values are deterministic.
        DeepEquals.matches(creator.create(Sample.class, "base", 5), creator.create(Sample.class, "base", 5));
    }

    @Test
    public void nestedBeansAreFilledOnlyWithRecurseAndInterfacesStayNull() {
        // Without recursion the nested bean stays null; with recursion it is created and filled,
        // while the Runnable property stays null because it is an interface.
        assertNull(creator.create(Outer.class, false).inner);

        Outer outer = creator.create(Outer.class, true);
        assertNotNull(outer.inner.value);
        assertNull(outer.task);
    }

    @Test
    public void longStringKeepsItsLastSizeMaxCharacters() {
        String lastName = creator.create(Limited.class).lastName;
        // lastName allows at most 5 characters, so a value like lastName001 is expected to keep
        // only its last 5, me001.
        assertTrue(lastName, lastName.matches("me\\d{3}"));
    }

    @Test
    public void createMinimalSetsOnlyNotNullFields() {
        // Only code (@NotNull) and label (@Required) are expected to be set; comment and lastName
        // have no such constraint and stay null.
        Limited limited = creator.createMinimal(Limited.class, "base", 1);
        assertNotNull(limited.code);
        assertNotNull(limited.label);
        assertNull(limited.comment);
        assertNull(limited.lastName);
    }
}
