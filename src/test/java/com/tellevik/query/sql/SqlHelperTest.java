/*
 * Checks SqlHelper, the SQL counterpart of the HQL helper. It tests single conditions built with a
 * table prefix, a list of conditions combined with an order-by clause, and the SqlException raised
 * for an unknown condition type. The fixture maps "x" to the column mer_x, routes "date" values
 * through a date formatter, and lets a custom builder answer every condition on "name".
 */
package com.tellevik.query.sql;

import com.tellevik.query.AndCondition;
import com.tellevik.query.BetweenCondition;
import com.tellevik.query.EqualCondition;
import com.tellevik.query.LikeCondition;
import com.tellevik.query.NotEqualCondition;
import com.tellevik.query.OrCondition;
import com.tellevik.query.OrderByCondition;
import com.tellevik.query.QueryCondition;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class SqlHelperTest extends TestCase {

	private SqlHelper helper;

	protected void setUp() {
		Map aliases = new HashMap();
		aliases.put("x", "mer_x");
		Map formaters = new HashMap();
		formaters.put("date", new OracleDateFormater());
		Map builders = new HashMap();
		builders.put("name", new SqlBuilder() {
			public String build(String main, QueryCondition condition) {
				return "name in (select 1)";
			}
		});
		helper = new SqlHelper(aliases, formaters, builders);
	}

	public void testOneCondition() throws Exception {
		// With prefix "a" the column becomes a.mer_x, and the list value expands to or-joined
		// comparisons with the quote doubled.
		assertEquals("a.mer_x = 'o''neil' or a.mer_x = 7",
				helper.buildSql("a", new EqualCondition("x", Arrays.asList(new Object[] { "o'neil", new Integer(7) }))));
		// An empty prefix gives the bare column with no leading dot. The next assertion shows that
		// a null prefix behaves the same way.
		assertEquals("mer_x != 'y'", helper.buildSql("", new NotEqualCondition("x", "y")));
		assertEquals("date between to_date('2026-01-02 00:00:00','yyyy-mm-dd hh24:mi:ss') and to_date('2026-01-03 00:00:00','yyyy-mm-dd hh24:mi:ss')",
				helper.buildSql(null, new BetweenCondition("date", new GregorianCalendar(2026, 0, 2).getTime(),
						new GregorianCalendar(2026, 0, 3).getTime())));
		// The custom builder's fixed text replaces the like condition entirely, so the "%" pattern
		// never appears.
		assertEquals("name in (select 1)", helper.buildSql("a", new LikeCondition("name", "%")));
		BetweenCondition exclusive = new BetweenCondition("x", new Integer(1), new Integer(5));
		exclusive.setExclusive(true);
		assertEquals("a.mer_x > 1 and a.mer_x < 5", helper.buildSql("a", exclusive));
	}

	public void testConditionsWithOrderBy() throws Exception {
		// Order-by entries are mixed in among the filters, at the front and at the end of the
		// list.
		List conditions = Arrays.asList(new Object[] { new OrderByCondition("x", "asc"), new LikeCondition("b", "样例%"),
				new OrCondition(Arrays.asList(new Object[] { new EqualCondition("c", new Integer(1)),
						new EqualCondition("c", new Integer(2)) })),
				new OrderByCondition("b", "desc") });
		// Filters are parenthesised and joined with and, in list order. Order-by entries are
		// collected, also in list order, into one trailing clause joined by a comma with no space.
		// The non-ASCII like pattern passes through unchanged.
		assertEquals("(a.b like '样例%') and ((a.c = 1) or (a.c = 2)) order by a.mer_x asc,a.b desc",
				helper.buildSql("a", conditions));
		assertEquals("(b like '样例%') and ((c = 1) or (c = 2)) order by mer_x asc,b desc",
				helper.buildSql("", conditions));
		// An empty AndCondition gives an empty string here, whereas the HQL helper gives 1=1.
		assertEquals("", helper.buildSql("a", new AndCondition()));
	}

	public void testUnsupportedCondition() {
		try {
			// The unknown condition is passed inside a list, so the list overload must reject it
			// as well.
			helper.buildSql("a", Arrays.asList(new Object[] { new QueryCondition() {
				public boolean check(Object obj) {
					return false;
				}
			} }));
			fail();
		} catch (SqlException e) {
		}
	}
}
