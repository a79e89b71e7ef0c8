package com.tellevik.query;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class QueryConditionsTest extends TestCase {

	private QueryConditionTest.MyObject obj = new QueryConditionTest().new MyObject("001", "ofl", 111);

	public void testEqualityAndPatterns() throws Exception {
		EqualCondition equal = new EqualCondition("name", "abc");
		assertFalse(equal.check(obj));
		equal.addValue("ofl");
		assertTrue(equal.check(obj));
		assertTrue(new EqualCondition("count", Arrays.asList(new Object[] { "5", new Double(111) })).check(obj));
		assertFalse(new NotEqualCondition("name", "ofl").check(obj));
		assertTrue(new NotEqualCondition("name", Arrays.asList(new Object[] { "a", "b" })).check(obj));

		assertTrue(new LikeCondition("name", "o%").check(obj));
		assertFalse(new LikeCondition("name", "test%").check(obj));
		assertTrue(new LikeCondition("name", Arrays.asList(new Object[] { "x%", "%fl" })).check(obj));
		assertFalse(new NotLikeCondition("name", "%f%").check(obj));
		assertTrue(new NotLikeCondition("name", "o%lx").check(obj));
		// only % is a wildcard
		assertFalse(new LikeCondition("name", "o.%").check(obj));
		assertFalse(new LikeCondition("name", "o(%").check(obj));

		obj.setName(null);
		assertFalse(new EqualCondition("name", "ofl").check(obj));
		assertFalse(new LikeCondition("name", "%").check(obj));
		assertTrue(new NotEqualCondition("name", "ofl").check(obj));
		assertTrue(new NotLikeCondition("name", "%").check(obj));
	}

	public void testComparisons() throws Exception {
		// numbers given as Integer, Double or String compare as numbers
		assertTrue(new GreaterThanCondition("count", new Integer(100)).check(obj));
		assertFalse(new GreaterThanCondition("count", new Integer(111)).check(obj));
		assertTrue(new GreaterOrEqualCondition("count", "111").check(obj));
		assertFalse(new GreaterOrEqualCondition("count", new Double(111.5)).check(obj));
		assertTrue(new LessThanCondition("count", new Double(111.5)).check(obj));
		assertFalse(new LessThanCondition("count", "111").check(obj));
		assertTrue(new LessOrEqualCondition("count", "111.0").check(obj));
		assertFalse(new LessOrEqualCondition("count", new Integer(110)).check(obj));
		// any of several values
		assertTrue(new GreaterThanCondition("count", Arrays.asList(new Object[] { "200", "100" })).check(obj));
		// strings compare as strings: "001" is less than "01"
		assertTrue(new LessThanCondition("id", "01").check(obj));
		assertTrue(new GreaterThanCondition("name", "ofa").check(obj));

		assertTrue(new BetweenCondition("count", new Integer(100), new Integer(200)).check(obj));
		assertTrue(new BetweenCondition("count", new Double(110.9), "111").check(obj));
		assertFalse(new BetweenCondition("count", "200", "300").check(obj));
		BetweenCondition exclusive = new BetweenCondition("count", "111", "200");
		exclusive.setExclusive(true);
		assertFalse(exclusive.check(obj));
	}

	public void testNullsAndLogic() throws Exception {
		assertTrue(new IsNotNullCondition("id").check(obj));
		assertFalse(new IsNullCondition("id").check(obj));
		obj.setId(null);
		assertTrue(new IsNullCondition("id").check(obj));
		assertFalse(new IsNotNullCondition("id").check(obj));
		// a null property is neither less nor greater
		assertFalse(new LessThanCondition("id", "01").check(obj));
		assertFalse(new GreaterOrEqualCondition("id", "01").check(obj));
		assertFalse(new BetweenCondition("id", "0", "1").check(obj));

		OrCondition or = new OrCondition(Arrays.asList(new Object[] { new FalseCondition(),
				new EqualCondition("name", "ofl") }));
		AndCondition and = new AndCondition();
		and.addChild(new TrueCondition());
		and.addChild(or);
		assertTrue(and.check(obj));
		and.addChild(new IsNotNullCondition("id"));
		assertFalse(and.check(obj));
		assertFalse(new OrCondition().check(obj));
		assertTrue(new AndCondition().check(obj));
	}

	public void testOrderByAndErrors() throws Exception {
		try {
			new OrderByCondition("name", "ASC");
			fail();
		} catch (InvalidParameterException e) {
		}
		OrderByCondition orderBy = new OrderByCondition("name", OrderByCondition.DIRECTION_DESC);
		EqualCondition equal = new EqualCondition("name", "ofl");
		List conditions = new ArrayList(Arrays.asList(new Object[] { equal, orderBy, new TrueCondition() }));
		assertEquals(Arrays.asList(new Object[] { orderBy }), OrderByCondition.filter(conditions, true));
		assertEquals(2, OrderByCondition.filter(conditions, false).size());
		assertFalse(OrderByCondition.filter(conditions, false).contains(orderBy));

		QueryCondition[] failing = { new EqualCondition("missing", "x"), new LikeCondition("count", "1%"),
				new GreaterThanCondition("missing", "1"), new BetweenCondition("missing", "1", "2"), orderBy,
				new AndCondition() {
					{
						addChild(new IsNullCondition("missing"));
					}
				} };
		for (int i = 0; i < failing.length; i++) {
			try {
				failing[i].check(obj);
				fail(String.valueOf(i));
			} catch (QueryConditionException e) {
			}
		}
	}
}
