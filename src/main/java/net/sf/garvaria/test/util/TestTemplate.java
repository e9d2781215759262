/*
 * Template-method base for jMock tests. doTest fixes the order: the setup hooks, expectation
 * registration, the business method and its follow-up hook, verification that all expectations
 * were met, and exPost. The shared Mockery uses ClassImposteriser, so concrete classes can be
 * mocked. It uses AssertionErrorTranslator, so expectation failures surface as AssertionErrors.
 */
package net.sf.garvaria.test.util;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.Sequence;
import org.jmock.lib.AssertionErrorTranslator;
import org.jmock.lib.legacy.ClassImposteriser;
import org.junit.Assert;

public abstract class TestTemplate {

    public final Mockery context = new Mockery() {
        {
            setImposteriser(ClassImposteriser.INSTANCE);
            setExpectationErrorTranslator(AssertionErrorTranslator.INSTANCE);
        }
    };

    public final <T> T mock(Class<T> typeToMock) {
        return context.mock(typeToMock);
    }

    public final <T> T mock(Class<T> typeToMock, String name) {
        return context.mock(typeToMock, name);
    }

    public final Sequence createSequence(String name) {
        return context.sequence(name);
    }

    public void beforeSetUp() {
        // nothing to do, simply override and do whatever you want.
    }

    public abstract void setUp();

    public void afterSetUp() {
        // nothing to do, simply override and do whatever you want.
    }

    /**
     * Both this and getSpecificExpectations are registered on the same context. The default
     * specific expectations are empty.
     */
    public abstract Expectations getExpectations() throws Exception;

    public Expectations getSpecificExpectations() throws Exception {
        return new Expectations();
    }

    private void createExpectations() throws Exception {
        context.checking(getExpectations());
        context.checking(getSpecificExpectations());
    }

    public abstract void executeBusinessMethod() throws Exception;

    public void afterBusinessMethod() throws Exception {
        // nothing to do, simply override and do whatever you want.
    }

    private void assertIsSatisfied() {
        context.assertIsSatisfied();
    }

    /**
     * The default treats any exception from the business method as a failure. Subclasses expecting
     * an exception override this. If the override returns normally, doTest still goes on to verify
     * expectations.
     */
    public void verifyException(Exception e) {
        e.printStackTrace();
        Assert.fail("Business method should not throw exceptions");
    }

    public void exPost() {
        // nothing to do, simply override and do whatever you want.
    }

    /**
     * setUp runs before expectations are built, so mocks created there can be referenced in them.
     * If executeBusinessMethod throws, afterBusinessMethod is skipped. exPost runs only after
     * assertIsSatisfied passes.
     */
    public final void doTest() {
        beforeSetUp();
        setUp();
        afterSetUp();
        try {
            createExpectations();
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Expectations must not throw exceptions");
        }
        try {
            executeBusinessMethod();
            afterBusinessMethod();
        } catch (Exception e) {
            verifyException(e);
        }
        assertIsSatisfied();
        exPost();
    }
}
