/*
 * Root of the condition tree: each subclass names a property in `name` and decides acceptance in
 * `check`. It supplies `compare`, which orders values as strings, as numbers or as Comparables,
 * and `match`, which runs %-wildcard matching on strings.
 */
package com.tellevik.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class QueryCondition implements Serializable{
	
	private static Log log = LogFactory.getLog(QueryCondition.class);
	
	protected String name = null;

	public String getName() {
		return name;
	}

	public abstract boolean check(Object obj) throws QueryConditionException;

	protected int compare(Object o1, Object o2) throws QueryConditionException {

		// Two Strings always compare lexically, so "10" sorts before "9" even though both are
		// numeric.
		if (o1 instanceof String && o2 instanceof String) {
			String s1 = (String) o1, s2 = (String) o2;
			return s1.compareTo(s2);
		} else {
			// 如果可以使用BigDecimal进行比较，按照数字进行比较
			try {
				// Parsing the `toString` forms lets mixed types compare by value, for example
				// Integer 5 against the String "5.00" gives 0.
				BigDecimal bd1 = new BigDecimal(o1.toString());
				BigDecimal bd2 = new BigDecimal(o2.toString());

				if (bd1 != null && bd2 != null)
					return bd1.compareTo(bd2);
			} catch (Exception e) {
				// A value that does not parse as a number is only logged, and the Comparable
				// fallback is then tried.
				String msg;
				msg = "failed to compare as number.";
				log.error(msg, e);
			}

			// 如果对象是Comparable instance，则可以继续进行比较
			if (Comparable.class.isAssignableFrom(o1.getClass())
					&& Comparable.class.isAssignableFrom(o2.getClass())) {
				Comparable com1 = (Comparable) o1, com2 = (Comparable) o2;
				// This can still throw ClassCastException when the two Comparables have unrelated
				// types.
				return com1.compareTo(com2);
			}
			// 其它的情况无法进行比较
			else {
				String msg = "uncomparable";
				throw new QueryConditionException(msg);
			}
		}
	}
	
	/**
	 * `o1` is the pattern and `o2` is the tested value.
	 */
	protected boolean match(Object o1, Object o2)throws QueryConditionException {

		if (o1 instanceof String && o2 instanceof String) {
			String condition = (String) o1, left = (String) o2;

			// %之外的字符按原样匹配
			String regex = StringUtils.replace(Pattern.quote(condition), "%", "\\E.*\\Q");

			// `Pattern.matches` requires the whole value to match, so "ab" does not match "xab"
			// without a leading %.
			return Pattern.matches(regex, left);
		}
		// 其它的情况无法进行比较
		else {
			String msg = "unmatchable";
			throw new QueryConditionException(msg);
		}

	}
}
