/*
 * Checks MockitoSeafMatchers.deepEq as a Mockito argument matcher in both stubbing and
 * verification, and checks that a failed verification describes the expected argument as a quoted
 * string.
 */
package net.sf.garvaria.test.mockito;

import static net.sf.garvaria.test.mockito.MockitoSeafMatchers.deepEq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;

public class MockitoSeafMatchersTest {

    public interface Store {
        String find(Object key);

        void save(Object value);
    }

    /**
     * Key has no equals, so a new Key("a") can match the stub only through a field comparison.
     */
    public static class Key {
        private final String id;

        Key(String id) {
            this.id = id;
        }
    }

    @Test
    public void deepEqMatchesInStubbingAndVerify() {
        Store store = mock(Store.class);
        when(store.find(deepEq(new Key("a")))).thenReturn("found");

        assertEquals("found", store.find(new Key("a")));
        // Key("b") differs in its id, so the stub does not apply and Mockito's default null comes
        // back.
        assertNull(store.find(new Key("b")));
        verify(store).find(deepEq(new Key("b")));
    }

    @Test
    public void failedVerifyShowsTheQuotedExpectedString() {
        Store store = mock(Store.class);
        store.save("actual");
        try {
            // save received "actual", so this verification is expected to throw; the message must
            // show the wanted call as store.save("expected").
            verify(store).save(deepEq("expected"));
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("store.save(\"expected\")"));
            return;
        }
        fail("Should fail");
    }
}
