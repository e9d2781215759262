package net.sf.garvaria.test.internal.unitils;

import java.util.ArrayList;
import java.util.List;

import org.unitils.reflectionassert.ReflectionComparator;
import org.unitils.reflectionassert.ReflectionComparatorFactory;
import org.unitils.reflectionassert.comparator.Comparator;

public class SeafReflectionComparatorFactory extends ReflectionComparatorFactory {
    /**
     * TemporalComparator has no fields, so one instance is shared by all chains.
     */
    protected final static Comparator TEMPORAL_COMPARATOR = new TemporalComparator();

    /**
     * @return a new ReflectionComparator that uses a temporal comparison and the other comparators in the default list. This method
     * should be used to obtain a ReflectionComparator instance, because it returns a correctly initialized one.
     */
    public static ReflectionComparator createRefectionComparator() {
        // A new list is built on every call, so callers may change it freely.
        return new ReflectionComparator(getComparatorChain());
    }

    /**
     * @return has a copy of the default list of comparators used by createReflectionComparator, but with a temporal comparator
     * prepended to the list. Protected factory methods, such as this one, are meant for situations where the
     * default behavior of the comparator needs to be overridden.
     */
    protected static List<Comparator> getComparatorChain() {
        List<Comparator> comparatorChain = new ArrayList<Comparator>();
        // This is placed first so dates and calendars are compared by their formatted instant
        // before the simple-cases and object comparators see them.
        comparatorChain.add(TEMPORAL_COMPARATOR);
        comparatorChain.add(LENIENT_NUMBER_COMPARATOR);
        comparatorChain.add(SIMPLE_CASES_COMPARATOR);
        comparatorChain.add(COLLECTION_COMPARATOR);
        comparatorChain.add(MAP_COMPARATOR);
        comparatorChain.add(HIBERNATE_PROXY_COMPARATOR);
        comparatorChain.add(OBJECT_COMPARATOR);
        return comparatorChain;
    }
}
