/*
 * Asserts that two objects are deeply equal using the reflection comparator from
 * SeafReflectionComparatorFactory. When they differ, the test fails with the text of a
 * DefaultDifferenceReport. It returns nothing when they are equal.
 */
package net.sf.garvaria.test.unitils;

import junit.framework.Assert;

import net.sf.garvaria.test.internal.unitils.SeafReflectionComparatorFactory;

import org.unitils.reflectionassert.ReflectionComparator;
import org.unitils.reflectionassert.difference.Difference;
import org.unitils.reflectionassert.report.impl.DefaultDifferenceReport;

public class DeepEquals {
	public static void matches(Object expected, Object actual) {
		ReflectionComparator reflectionComparator = SeafReflectionComparatorFactory
				.createRefectionComparator();
		Difference difference = reflectionComparator.getDifference(expected,
				actual);
		// A null difference means the comparator found the objects equal.
		if (difference != null) {
			Assert.fail(new DefaultDifferenceReport()
					.createReport(difference));
		}
	}
}
