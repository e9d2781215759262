/*
 * Adapts the reflective deep comparison in DeepEquals to a Hamcrest matcher for jMock
 * expectations. A mismatch does not return false; it fails the test with a difference report
 * instead.
 */
package net.sf.garvaria.test.jmock.matchers;

import java.io.Serializable;

import net.sf.garvaria.test.unitils.DeepEquals;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;

public class JMockDeepEquals<T> extends BaseMatcher<T> implements Serializable {
	private static final long serialVersionUID = 6091161448661578340L;
	private final Object expected;

	public JMockDeepEquals(Object expected) {
		this.expected = expected;
	}

	/**
	 * Returns true only when DeepEquals.matches finds no difference, because otherwise it throws.
	 */
	public boolean matches(Object actual) {
		DeepEquals.matches(expected, actual);
		return true;
	}

	public void describeTo(Description description) {
	}
}
