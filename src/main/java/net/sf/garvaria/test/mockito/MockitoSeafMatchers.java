/*
 * Exposes deepEq, which registers a MockitoDeepEquals for the value through argThat.
 */
package net.sf.garvaria.test.mockito;

import net.sf.garvaria.test.mockito.matchers.MockitoDeepEquals;

import org.mockito.Matchers;

public class MockitoSeafMatchers {

    @SuppressWarnings("unchecked")
    public static <T> T deepEq(T value) {
        return (T) Matchers.argThat(new MockitoDeepEquals(value));
    }
}
