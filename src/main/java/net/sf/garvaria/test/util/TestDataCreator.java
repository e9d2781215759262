/*
 * Facade over InternalTestDataCreator that fills in default arguments. Each call builds a fresh
 * creator, passing the recurse flag and false for create or true for createMinimal. The default
 * base value is the type's simple name, the default index is 1, and recurse defaults to true.
 */
package net.sf.garvaria.test.util;

import net.sf.garvaria.test.internal.InternalTestDataCreator;

public class TestDataCreator {

    public <T> T create(final Class<T> type) {
        // For example, create(Person.class) is the same as create(Person.class, "Person", 1,
        // true).
        return create(type, type.getSimpleName(), 1);
    }

    public <T> T create(final Class<T> type, final boolean recurse) {
        return create(type, type.getSimpleName(), 1, recurse);
    }

    public <T> T create(final Class<T> type, final Object baseValue, final int index) {
        return create(type, baseValue, index, true);
    }

    public <T> T create(final Class<T> type, final Object baseValue, final int index, final boolean recurse) {
        return new InternalTestDataCreator(recurse, false).create(type, baseValue, index);
    }

    public <T> T createMinimal(final Class<T> type, final Object baseValue, final int index) {
        return createMinimal(type, baseValue, index, true);
    }

    public <T> T createMinimal(final Class<T> type, final Object baseValue, final int index, final boolean recurse) {
        // Differs from the four-argument create only in passing true as the creator's second
        // constructor argument.
        return new InternalTestDataCreator(recurse, true).create(type, baseValue, index);
    }

}
