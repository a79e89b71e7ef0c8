/*
 * Checks that HqlHelper turns each kind of query condition into an HQL fragment that starts with a
 * main name. The fixture helper is built with one property alias, one value formatter and one
 * custom builder. Each assertion passes one condition through hql, which always uses "object" as
 * the main name, and compares the exact string. The last test expects an HqlException for a
 * condition type the helper does not recognise.
 */
package com.tellevik.query.hql;

import com.tellevik.query.AndCondition;
import com.tellevik.query.BetweenCondition;
import com.tellevik.query.EqualCondition;
import com.tellevik.query.FalseCondition;
import com.tellevik.query.GreaterOrEqualCondition;
import com.tellevik.query.GreaterThanCondition;
import com.tellevik.query.IsNotNullCondition;
import com.tellevik.query.IsNullCondition;
import com.tellevik.query.LessOrEqualCondition;
import com.tellevik.query.LessThanCondition;
import com.tellevik.query.LikeCondition;
import com.tellevik.query.NotEqualCondition;
import com.tellevik.query.NotLikeCondition;
import com.tellevik.query.OrCondition;
import com.tellevik.query.OrderByCondition;
import com.tellevik.query.QueryCondition;
import com.tellevik.query.TrueCondition;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class HqlHelperTest extends TestCase {

	private HqlHelper helper;

	/**
	 * JUnit runs setUp before each test method, so each test gets a new helper. The three maps are
	 * keyed by the property name in a condition: "path" is rewritten to "a.path", values for
	 * "date" go through the date formatter, and any condition on "name" goes to the anonymous
	 * builder instead of the standard translation.
	 */
	protected void setUp() {
		Map aliases = new HashMap();
		aliases.put("path", "a.path");
		Map formaters = new HashMap();
		formaters.put("date", new OracleDateFormater());
		Map builders = new HashMap();
		builders.put("name", new HqlBuilder() {
			public String build(String main, QueryCondition condition) {
				// The builder ignores the condition and wraps only the main name, so the assertion
				// for "name" below can tell that this builder produced the text and the equality
				// rule did not.
				return "<customized " + main + ">";
			}
		});
		helper = new HqlHelper(aliases, formaters, builders);
	}

	private String hql(QueryCondition condition) throws HqlException {
		return helper.buildHql("object", condition);
	}

	public void testBuildHql() throws Exception {
		// The alias is applied, so "path" becomes object.a.path, and a string value is
		// single-quoted.
		assertEquals("object.a.path = '/aaa/bbb'", hql(new EqualCondition("path", "/aaa/bbb")));
		// A list value expands to one comparison per element, joined with or. The quote inside the
		// string is doubled. The Integer stays bare, but the Double is expected quoted as '1.5'.
		assertEquals("object.id = 1 or object.id = 'o''neil' or object.id = '1.5'",
				hql(new EqualCondition("id", Arrays.asList(new Object[] { new Integer(1), "o'neil", new Double(1.5) }))));
		// The value is rendered through the formatter mapped to "date", which gives a to_date call
		// that keeps hours, minutes and seconds.
		assertEquals("object.date = to_date('2026-01-02 15:04:05','yyyy-mm-dd hh24:mi:ss')",
				hql(new EqualCondition("date", new GregorianCalendar(2026, 0, 2, 15, 4, 5).getTime())));
		// For a negated condition the per-element comparisons are joined with and, not or.
		assertEquals("object.id != 1 and object.id != 2",
				hql(new NotEqualCondition("id", Arrays.asList(new Object[] { new Integer(1), new Integer(2) }))));
		assertEquals("object.a.path like '/a%'", hql(new LikeCondition("path", "/a%")));
		assertEquals("object.a.path not like '/a%' and object.a.path not like '/b%'",
				hql(new NotLikeCondition("path", Arrays.asList(new Object[] { "/a%", "/b%" }))));
		assertEquals("object.n > 1", hql(new GreaterThanCondition("n", new Integer(1))));
		assertEquals("object.n < 1", hql(new LessThanCondition("n", new Integer(1))));
		assertEquals("object.n >= 1", hql(new GreaterOrEqualCondition("n", new Integer(1))));
		assertEquals("object.n <= 1", hql(new LessOrEqualCondition("n", new Integer(1))));
		// The bounds are formatted one by one: the Integer stays bare and the string is quoted.
		assertEquals("object.n between 1 and 'x'", hql(new BetweenCondition("n", new Integer(1), "x")));
		// With exclusive set, the between form is replaced by a strict greater-than and less-than
		// pair on the same property.
		BetweenCondition exclusive = new BetweenCondition("n", new Integer(1), new Integer(5));
		exclusive.setExclusive(true);
		assertEquals("object.n > 1 and object.n < 5", hql(exclusive));
		assertEquals("object.n is null", hql(new IsNullCondition("n")));
		assertEquals("object.n is not null", hql(new IsNotNullCondition("n")));
		// An order-by condition yields the aliased property followed by the direction, without the
		// "order by" keyword.
		assertEquals("object.a.path desc", hql(new OrderByCondition("path", "desc")));
		assertEquals("<customized object>", hql(new EqualCondition("name", "x")));

		// An empty AndCondition renders as the always-true 1=1, and an empty OrCondition renders
		// as the always-false 1=0.
		AndCondition and = new AndCondition();
		assertEquals("1=1", hql(and));
		assertEquals("1=0", hql(new OrCondition()));
		// Once a group has children, each child is wrapped in parentheses and the children are
		// joined by the group's operator, including nested groups. TrueCondition and
		// FalseCondition render the same way as the empty groups.
		and.addChild(new TrueCondition());
		and.addChild(new OrCondition(Arrays.asList(new Object[] { new FalseCondition(), new IsNullCondition("n") })));
		assertEquals("(1=1) and ((1=0) or (object.n is null))", hql(and));
	}

	/**
	 * An anonymous QueryCondition subclass matches none of the known condition types, so buildHql
	 * must throw HqlException. fail() is reached only if it returns.
	 */
	public void testUnsupportedCondition() {
		try {
			hql(new QueryCondition() {
				public boolean check(Object obj) {
					return true;
				}
			});
			fail();
		} catch (HqlException e) {
		}
	}
}
