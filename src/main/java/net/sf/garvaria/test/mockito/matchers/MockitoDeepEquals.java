/*
 * Mockito argument matcher that compares the expected value with each actual argument by
 * reflection. It uses the same comparator factory as DeepEquals. Its description quotes Strings
 * and Characters. The ContainsExtraTypeInformation methods let Mockito show the expected value's
 * class when it needs to tell arguments apart by type.
 */
package net.sf.garvaria.test.mockito.matchers;

import java.io.Serializable;

import net.sf.garvaria.test.internal.unitils.SeafReflectionComparatorFactory;

import org.hamcrest.Description;
import org.hamcrest.SelfDescribing;
import org.mockito.ArgumentMatcher;
import org.mockito.internal.matchers.ContainsExtraTypeInformation;
import org.unitils.reflectionassert.ReflectionComparator;
import org.unitils.reflectionassert.difference.Difference;

public class MockitoDeepEquals extends ArgumentMatcher<Object> implements ContainsExtraTypeInformation, Serializable {

    private static final long serialVersionUID = 6091161448661578340L;
    private final Object expected;

    public MockitoDeepEquals(Object expected) {
        this.expected = expected;
    }

    @Override
    public boolean matches(Object actual) {
        // A new comparator is created for each call; the argument matches only when no difference
        // is found.
        ReflectionComparator reflectionComparator = SeafReflectionComparatorFactory.createRefectionComparator();
        Difference difference = reflectionComparator.getDifference(expected, actual);
        return null == difference;
    }

    @Override
    public void describeTo(Description description) {
        description.appendText(describe(expected));
    }

    /**
     * Quoting depends on the expected value, not on the object passed in. With expected "abc",
     * describe returns "abc" wrapped in double quotes; with expected 'x', it wraps in single
     * quotes; with expected 5, it adds nothing.
     */
    public String describe(Object object) {
        String text = quoting();
        text += object == null ? "null" : object.toString();
        text += quoting();
        return text;
    }

    private String quoting() {
        if (expected instanceof String) {
            return "\"";
        }

        if (expected instanceof Character) {
            return "'";
        }

        return "";
    }

    /**
     * Prefixes the expected value with its simple class name, for example "(Integer) 5". The same
     * quoting rule still applies to the whole text.
     */
    public SelfDescribing withExtraTypeInfo() {
        return new SelfDescribing() {
            public void describeTo(Description description) {
                description.appendText(
                        describe("(" + expected.getClass().getSimpleName() + ") " + expected));
            }
        };
    }

    /**
     * Requires both values to be non-null and of exactly the same class, so a subclass instance
     * does not match.
     */
    public boolean typeMatches(Object object) {
        return expected != null && object != null
                && object.getClass() == expected.getClass();
    }
}
