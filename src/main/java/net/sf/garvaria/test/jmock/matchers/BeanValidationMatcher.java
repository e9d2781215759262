/*
 * Checks a bean against its Bean Validation constraints as a Hamcrest matcher. A bean with no
 * violations matches; otherwise the test is failed through JUnit with one line per violation. A
 * single validator factory is built when the class loads, and each matcher instance fetches its
 * validator from it lazily on first use.
 */
package net.sf.garvaria.test.jmock.matchers;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.junit.Assert;

public class BeanValidationMatcher<T> extends BaseMatcher<T> implements Serializable {
	private static final long serialVersionUID = 6091161448661578340L;
	/**
	 * Built once per class load and shared by every matcher instance.
	 */
	private static final ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

	private Validator validator;

	public BeanValidationMatcher(final Class<T> type) {
	}

	/**
	 * Violations never produce a plain non-match: Assert.fail throws an AssertionError carrying
	 * lines such as "Field [Person.name] may not be null." joined by the platform line separator.
	 */
	public boolean matches(Object actual) {
		Set<ConstraintViolation<Object>> constraintViolations = getValidator().validate(actual);
		if (constraintViolations.isEmpty()) {
			return true;
		}

		StringBuffer sb = new StringBuffer();
		for (ConstraintViolation<Object> constraintViolation : constraintViolations) {
			String field = extractFieldName(constraintViolation);
			String message = constraintViolation.getMessage();
			sb.append("Field [" + actual.getClass().getSimpleName() + "." + field + "] " + message + ".");
			sb.append(System.getProperty("line.separator"));
		}
		Assert.fail(sb.toString());
		return false;
	}

	/**
	 * Lazily caches the validator, so later calls on the same matcher reuse it.
	 */
	private Validator getValidator() {
		if (null == validator) {
			validator = factory.getValidator();
			return validator;
		} else {
			return validator;
		}
	}

	public void describeTo(Description description) {
	}

	/**
	 * Walks the whole property path and keeps the last node, so a nested path such as
	 * address.street reports only street.
	 */
	private String extractFieldName(final ConstraintViolation<?> constraintViolation) {
		Iterator<Path.Node> iterator = constraintViolation.getPropertyPath().iterator();
		Path.Node node = null;
		while (iterator.hasNext()) {
			node = iterator.next();
		}
		return node.getName();
	}

}
