/*
 * Exercises the JMockSupport base class: per-test mocks of interfaces and concrete classes,
 * sequences and states, verification, and the unWrapError and verifyUnWrappedException helpers.
 * Tests that call verify or break the context themselves call init afterwards, so the context
 * stays usable. unWrapError is checked for three cases: it returns an invoker's value, it rethrows
 * an Error found in a cause chain, and it otherwise rethrows what was thrown.
 */
package net.sf.garvaria.test.jmock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.jmock.Expectations;
import org.jmock.Sequence;
import org.jmock.States;
import org.junit.Test;

public class JMockSupportTest extends JMockSupport {

    public interface Greeter {
        String greet(String name);
    }

    /**
     * The real next always throws, so the returned 1 shows that the class mock stood in for it.
     */
    public static class Counter {
        public int next() {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void mocksInterfacesAndClassesForEachTest() {
        final Greeter greeter = mock(Greeter.class);
        final Counter counter = mock(Counter.class, "counter");
        final Sequence order = createSequence("order");
        final States state = createStates("state").startsAs("idle");
        // Both calls are in the order sequence, and next is allowed only once greet has moved the
        // state from idle to greeted; swapping the two calls below would break both constraints.
        check(new Expectations() {
            {
                oneOf(greeter).greet("Ann");
                inSequence(order);
                will(returnValue("Hello Ann"));
                then(state.is("greeted"));
                oneOf(counter).next();
                inSequence(order);
                when(state.is("greeted"));
                will(returnValue(1));
            }
        });

        assertEquals("Hello Ann", greeter.greet("Ann"));
        assertEquals(1, counter.next());
    }

    @Test
    public void unmetExpectationFailsVerify() {
        final Greeter greeter = mock(Greeter.class);
        check(new Expectations() {
            {
                oneOf(greeter).greet("Ann");
            }
        });
        // greet is never called, so verify is expected to throw; catching the error keeps the
        // unmet expectation from failing this test.
        AssertionError failure = null;
        try {
            verify();
        } catch (AssertionError e) {
            failure = e;
        }
        // A fresh context for the verify that runs after each test.
        init();
        assertNotNull(failure);
    }

    @Test
    public void mockBeforeInitThrows() {
        // Calling verify first leaves no active context, which is why the test expects mock to
        // throw IllegalStateException; the finally block restores a context even if the
        // expectation fails.
        verify();
        try {
            mock(Greeter.class);
            fail("Should fail");
        } catch (IllegalStateException e) {
            // expected
        } finally {
            init();
        }
    }

    @Test
    public void unWrapErrorReturnsTheValueOrRethrowsTheRootError() {
        assertEquals("value", unWrapError(new ReturningInvoker<String>() {
            public String invoke() {
                return "value";
            }
        }));
        final AssertionError root = new AssertionError("root");
        // The cause chain RuntimeException, then IllegalStateException, then AssertionError holds
        // an Error, so the root Error is expected back; when the chain holds no Error, as with
        // plain, the original exception is expected unchanged.
        assertSame(root, thrownBy(new RuntimeException(new IllegalStateException(root))));
        RuntimeException plain = new RuntimeException(new Exception());
        assertSame(plain, thrownBy(plain));
        // An Error thrown directly is expected back as itself, even though it wraps an exception.
        final Error wrapper = new ExceptionInInitializerError(new IllegalStateException());
        try {
            unWrapError(new VoidInvoker() {
                public void invoke() {
                    throw wrapper;
                }
            });
            fail("Should fail");
        } catch (Error e) {
            assertSame(wrapper, e);
        }
    }

    /**
     * Returns whatever escapes unWrapError when the invoker throws the given exception, or null if
     * nothing escapes.
     */
    private Throwable thrownBy(final RuntimeException exception) {
        try {
            unWrapError(new VoidInvoker() {
                public void invoke() {
                    throw exception;
                }
            });
        } catch (Throwable t) {
            return t;
        }
        return null;
    }

    @Test
    public void verifyUnWrappedExceptionHandsTheDeclaredTypeToVerify() {
        final IllegalArgumentException thrown = new IllegalArgumentException();
        final List<Exception> verified = new ArrayList<Exception>();
        // The type argument names the expected exception; collecting what verify receives lets the
        // test check that it got the thrown instance itself.
        verifyUnWrappedException(new ExceptionVerifier<IllegalArgumentException>() {
            public void invoke() {
                throw thrown;
            }

            public void verify(IllegalArgumentException e) {
                verified.add(e);
            }
        });
        assertSame(thrown, verified.get(0));
    }

    @Test
    public void verifyUnWrappedExceptionFailsForNothingOrAnotherType() {
        // Two expected failure messages: "Should fail" when invoke throws nothing, and the
        // exception's toString when a different type is thrown.
        assertVerifierFails(null, "Should fail");
        assertVerifierFails(new IllegalStateException("other"), "java.lang.IllegalStateException: other");
    }

    /**
     * A null thrown makes invoke return normally; the test fails unless an AssertionError with
     * exactly the given message escapes.
     */
    private void assertVerifierFails(final RuntimeException thrown, String message) {
        try {
            verifyUnWrappedException(new ExceptionVerifier<IllegalArgumentException>() {
                public void invoke() {
                    if (null != thrown) {
                        throw thrown;
                    }
                }

                public void verify(IllegalArgumentException e) {
                }
            });
        } catch (AssertionError e) {
            assertEquals(message, e.getMessage());
            return;
        }
        fail("No AssertionError");
    }
}
