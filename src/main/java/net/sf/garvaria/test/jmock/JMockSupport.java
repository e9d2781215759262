/*
 * Keeps one static jMock Mockery shared by all calls. init creates it with class imposterising, so
 * concrete classes can be mocked, and with failures translated to AssertionError. verify asserts
 * that all expectations were met and clears the context, so init must run again before the next
 * test. Subclasses get both steps through JUnit's Before and After hooks. The unWrapError variants
 * rethrow the innermost Error found in a failure's cause chain. verifyUnWrappedException builds on
 * them to check the exception type.
 */
package net.sf.garvaria.test.jmock;

import java.lang.reflect.ParameterizedType;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.Sequence;
import org.jmock.States;
import org.jmock.lib.AssertionErrorTranslator;
import org.jmock.lib.legacy.ClassImposteriser;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

/**
 * Initializes JMock and has shortcut wrappers around some of the JMock methods.
 *
 * It provides some methods to simplify Error verification:
 * * `unWrapError` - unwraps JMock error from throwable
 * * `verifyUnWrappedException` - verifies the thrown exception of an explicitly defined exception type
 *
 * NOTE: must call `init` before the test, and `verify` - after.
 */
public class JMockSupport {

    private static Mockery context;

    public static void init() {
        context = new Mockery() {
            {
                setImposteriser(ClassImposteriser.INSTANCE);

                setExpectationErrorTranslator(AssertionErrorTranslator.INSTANCE);
            }
        };
    }

    private static final Mockery getContext() {
        if (null == context) {
            throw new IllegalStateException("JMock is not initialized. Did you call init()?");
        }
        return context;
    }

    public static final <T> T mock(Class<T> typeToMock) {
        return getContext().mock(typeToMock);
    }

    public static final <T> T mock(Class<T> typeToMock, String name) {
        return getContext().mock(typeToMock, name);
    }

    public static final Sequence createSequence(String name) {
        return getContext().sequence(name);
    }

    public static final States createStates(String name) {
        return getContext().states(name);
    }

    public static final void check(Expectations expectations) {
        getContext().checking(expectations);
    }


    public static final void unWrapError(VoidInvoker voidInvoker) {
        try {
            voidInvoker.invoke();
        } catch (Throwable t) {
            unWrapAndThrowError(t);
        }
    }

    public static final <T> T unWrapError(ReturningInvoker<T> returningInvoker) {
        try {
            return returningInvoker.invoke();
        } catch (Throwable t) {
            unWrapAndThrowError(t);
            // Unreachable
            throw (RuntimeException) t;
        }
    }

    private static final void unWrapAndThrowError(Throwable t) {
        Throwable cause;
        // Walks to the deepest cause; a failure with no cause is its own deepest cause.
        for (cause = t; null != cause.getCause(); cause = cause.getCause()) ;
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        // When the root cause is not an Error, the original throwable is rethrown unchanged, not
        // its cause.
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw (RuntimeException) t;
    }

    public static final <E extends Exception> void verifyUnWrappedException(ExceptionVerifier<E> verifier) {
        E exception;
        try {
            unWrapError(verifier);
            // Assert.fail throws an AssertionError, which is not an Exception, so it passes the
            // catch below and fails the test.
            Assert.fail("Should fail");
            return;
        } catch (Exception e) {
            // The expected type comes from the verifier's generic interface, so a thrown subclass
            // of it is accepted too; any other exception fails the test with the actual exception
            // as its cause.
            if (!getExceptionClass(verifier).isAssignableFrom(e.getClass())) {
                throw new AssertionError(e);
            }

            exception = (E) e;
        }

        verifier.verify(exception);
    }

    private static final Class<?> getExceptionClass(ExceptionVerifier<?> verifier) {
        // Reads the type argument of the first interface the verifier's own class declares. This
        // works when the verifier is, for example, an anonymous class written as ExceptionVerifier
        // with a concrete type.
        return (Class<?>) ((ParameterizedType) verifier.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
    }


    public static final void verify() {
        getContext().assertIsSatisfied();
        // Clearing the context makes later mock or check calls throw IllegalStateException until
        // init runs again.
        context = null;
    }

    @Before
    public final void initBeforeEachTest() {
        init();
    }

    @After
    public final void verifyAfterEachTest() {
        verify();
    }


    public static interface VoidInvoker {
        void invoke();
    }

    public static interface ReturningInvoker<T> {
        T invoke();
    }

    public static interface ExceptionVerifier<E extends Exception> extends VoidInvoker {
        public void verify(E e);
    }

}
