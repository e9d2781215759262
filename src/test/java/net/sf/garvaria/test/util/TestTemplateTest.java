/*
 * Checks the order in which TestTemplate.doTest calls its hooks. The test class overrides every
 * hook to record its own name in steps, and then compares the recorded list with the expected
 * sequence. The nested Failing template covers two other paths. In one, an exception from the
 * business method is handed to verifyException, afterBusinessMethod is skipped, and exPost still
 * runs. In the other, an unmet jMock expectation makes doTest throw.
 */
package net.sf.garvaria.test.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.jmock.Expectations;
import org.junit.Test;

public class TestTemplateTest extends TestTemplate {

    public static class Repository {
        public String load(String key) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Each hook appends to this list, so its contents after doTest show both which hooks ran and
     * in what order.
     */
    private final List<String> steps = new ArrayList<String>();
    private Repository repository;
    private String loaded;

    @Override
    public void beforeSetUp() {
        steps.add("beforeSetUp");
    }

    @Override
    public void setUp() {
        steps.add("setUp");
        // The mock must exist before getExpectations refers to it, which the recorded order
        // confirms: setUp runs first.
        repository = mock(Repository.class);
    }

    @Override
    public void afterSetUp() {
        steps.add("afterSetUp");
    }

    @Override
    public Expectations getExpectations() {
        steps.add("getExpectations");
        return new Expectations() {
            {
                oneOf(repository).load("key");
                will(returnValue("value"));
            }
        };
    }

    @Override
    public Expectations getSpecificExpectations() {
        steps.add("getSpecificExpectations");
        return new Expectations();
    }

    @Override
    public void executeBusinessMethod() {
        steps.add("executeBusinessMethod");
        loaded = repository.load("key");
    }

    @Override
    public void afterBusinessMethod() {
        steps.add("afterBusinessMethod");
    }

    @Override
    public void exPost() {
        steps.add("exPost");
    }

    @Test
    public void doTestRunsTheStepsInOrder() {
        doTest();
        assertEquals("value", loaded);
        // The expected order: setup hooks, then general and specific expectations, then the
        // business method, afterBusinessMethod, and exPost last.
        assertEquals("[beforeSetUp, setUp, afterSetUp, getExpectations, getSpecificExpectations, "
                + "executeBusinessMethod, afterBusinessMethod, exPost]", steps.toString());
    }

    /**
     * A template whose business method throws the given exception, or makes no call when it is null.
     */
    private static class Failing extends TestTemplate {
        private final Exception thrown;
        /**
         * Created at field initialisation because this template's setUp does nothing.
         */
        private final Repository repository = mock(Repository.class);
        private Exception verified;
        private boolean afterBusinessMethodRun;
        private boolean exPostRun;

        Failing(Exception thrown) {
            this.thrown = thrown;
        }

        public void setUp() {
        }

        public Expectations getExpectations() {
            return new Expectations() {
                {
                    // Exactly one load("key") is expected, so a business method that makes no call
                    // leaves this expectation unmet.
                    oneOf(repository).load("key");
                }
            };
        }

        public void executeBusinessMethod() throws Exception {
            if (null != thrown) {
                // Making the expected call first satisfies the expectation, so the exception path
                // is tested on its own.
                repository.load("key");
                throw thrown;
            }
        }

        @Override
        public void afterBusinessMethod() {
            afterBusinessMethodRun = true;
        }

        @Override
        public void verifyException(Exception e) {
            verified = e;
        }

        @Override
        public void exPost() {
            exPostRun = true;
        }
    }

    @Test
    public void exceptionFromBusinessMethodReachesVerifyException() {
        Exception exception = new Exception("expected");
        Failing template = new Failing(exception);
        template.doTest();
        // The thrown exception must reach verifyException as the same instance,
        // afterBusinessMethod must not run, and exPost must still run.
        assertSame(exception, template.verified);
        assertFalse(template.afterBusinessMethodRun);
        assertTrue(template.exPostRun);
    }

    @Test
    public void unmetExpectationFailsDoTest() {
        try {
            // With null, the business method neither calls load nor throws, so doTest is expected
            // to fail with jMock's "not all expectations were satisfied" message.
            new Failing(null).doTest();
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not all expectations were satisfied"));
            return;
        }
        fail("Should fail");
    }
}
