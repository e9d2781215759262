package net.sf.garvaria.test.jmock;

import net.sf.garvaria.test.jmock.matchers.BeanValidationMatcher;
import net.sf.garvaria.test.jmock.matchers.JMockDeepEquals;

import org.hamcrest.Matcher;

/**
 * JMock custom matchers for SEAF
 */
public class JMockSeafMatchers {

    /**
     * Matches another instance of the same class, with deep field-by-field comparison semantics.
     *
     * @param value argument value
     * @param <T> argument type
     * @return matcher
     */
    public static <T> Matcher<T> deepEq(T value) {
        // The comparison rules live in JMockDeepEquals.
        return new JMockDeepEquals<T>(value);
    }

    /**
     * Matches validation of passed bean with an arbitrary type.
     *
     * @param type bean type to match with
     * @param <T> bean type to match with
     * @return resulting matcher
     */
    public static <T> Matcher<T> valid(Class<T> type) {
        // The matching rules live in BeanValidationMatcher.
        return new BeanValidationMatcher<T>(type);
    }

}
