/*
 * Tests the jMock matchers in JMockSeafMatchers: deepEq, which compares objects field by field,
 * and valid, which checks a bean against its Bean Validation annotations. Each matcher is used in
 * two ways. In one, it sits inside a one-call expectation on a mocked Sink, and a matching call
 * follows. In the other, it runs directly through failureOf, which requires a mismatch to surface
 * as a thrown AssertionError whose message the test then inspects.
 */
package net.sf.garvaria.test.jmock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hamcrest.Matcher;
import org.jmock.Expectations;
import org.junit.Test;

public class JMockSeafMatchersTest extends JMockSupport {

    public interface Sink {
        void accept(Object value);
    }

    /**
     * Point has no equals, so two instances with the same x can only be matched by comparing their
     * fields.
     */
    public static class Point {
        private final int x;

        Point(int x) {
            this.x = x;
        }
    }

    public static class Person {
        @NotNull
        private final String name;
        /**
         * Person(null, "A1234") breaks both constraints: a null name and a five-character code
         * against a maximum of three, which gives one violation per field.
         */
        @Size(max = 3)
        private final String code;

        Person(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    /**
     * Returns the message of the AssertionError that matches throws; if matches returns at all,
     * whether true or false, fail throws, so the null return is never reached.
     */
    private static String failureOf(Matcher<?> matcher, Object actual) {
        try {
            matcher.matches(actual);
        } catch (AssertionError e) {
            return e.getMessage();
        }
        fail("Should fail");
        return null;
    }

    @Test
    public void deepEqMatchesAnotherInstanceWithTheSameFields() {
        final Sink sink = mock(Sink.class);
        check(new Expectations() {
            {
                // The expected Point(1) is a different instance from the one passed on the next
                // call, so the expectation is met only through the field comparison.
                oneOf(sink).accept(with(JMockSeafMatchers.deepEq(new Point(1))));
            }
        });
        sink.accept(new Point(1));

        String failure = failureOf(JMockSeafMatchers.deepEq(new Point(1)), new Point(2));
        assertTrue(failure, failure.contains("x: expected: 1, actual: 2"));
    }

    @Test
    public void validMatchesAValidBean() {
        final Sink sink = mock(Sink.class);
        check(new Expectations() {
            {
                oneOf(sink).accept(with(JMockSeafMatchers.valid(Person.class)));
            }
        });
        sink.accept(new Person("Ann", "A1"));
    }

    @Test
    public void validFailsWithALinePerViolation() {
        // Splitting on the platform line separator expects one violation per line in that
        // separator; sorting removes any dependence on violation order, putting the code line
        // before the name line.
        String[] lines = failureOf(JMockSeafMatchers.valid(Person.class), new Person(null, "A1234"))
                .split(System.getProperty("line.separator"));
        Arrays.sort(lines);
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("Field \\[Person\\.code\\] .+\\."));
        assertTrue(lines[1], lines[1].matches("Field \\[Person\\.name\\] .+\\."));
    }
}
