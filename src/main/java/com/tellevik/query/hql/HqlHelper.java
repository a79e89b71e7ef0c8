/*
 * Turns a tree of QueryCondition objects into an HQL where or order-by fragment whose properties
 * are qualified by a caller-given alias. buildHql is the single entry point: it picks a renderer
 * by condition type, and the And and Or renderers call it back for each child, so nesting recurses
 * to any depth. Leaf renderers share getAlias for the property path and formatValue for each
 * literal, both driven by the constructor's maps. The maps are only read after construction, and a
 * null map acts as one with no entries.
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HqlHelper {
	/**
	 * Maps a condition name to the property path written after the main alias; names not found
	 * here are written as they are.
	 */
	private Map aliases = null;
	/**
	 * Maps a condition name to the formater for its values; entries must be ValueFormater
	 * instances, or the cast in formatValue fails.
	 */
	private Map formaters = null;
	/**
	 * Maps a condition name to an HqlBuilder that renders the whole condition instead of the
	 * built-in renderers.
	 */
	private Map builders = null;
	
	/**
	 * Leaves builders null, so conditions go through the built-in renderers only.
	 */
	public HqlHelper(Map aliases, Map formaters) {
		this.aliases = aliases;
		this.formaters = formaters;
		this.builders = null;
	}	
	
	public HqlHelper(Map aliases, Map formaters, Map builders) {
		this.aliases = aliases;
		this.formaters = formaters;
		this.builders = builders;
	}

	/**
	 * Returns main, a dot, then the mapped path or the raw name. With aliases {path=a.path} and
	 * main "object", "path" gives object.a.path and "count" gives object.count.
	 */
	private String getAlias(String main, String name) {
		StringBuffer buf = new StringBuffer();
		buf.append(main);
		buf.append(".");
		if (aliases != null && aliases.containsKey(name)) {
			buf.append(aliases.get(name));
		}
		else {
			buf.append(name);
		}
				
		return buf.toString();
	}
	
	
	/**
	 * Uses the formater registered under the condition name. Without one, an Integer is written as
	 * its decimal text (111 stays 111), and every other type, Long and Double included, goes
	 * through StringFormater.
	 */
	private String formatValue(String name, Object value) {
		ValueFormater formater = null;
		if (formaters != null && formaters.containsKey(name)) {
			formater = (ValueFormater)formaters.get(name);
		}
		if (formater != null) {
			return formater.format(value);
		}
		else {
			if (value instanceof Integer) {
				return value.toString();
			}
			else {
				return new StringFormater().format(value);				
			}
		}
	}
	
	
	/**
	 * OrderByCondition is handled before the custom-builder lookup, so a builder registered under
	 * its name never sees it. A builder found for the name takes over any other condition, And and
	 * Or included, and that condition's children are then not visited here. Unknown types raise
	 * HqlException.
	 */
	public String buildHql(String main, QueryCondition condition) throws HqlException {
		if (condition instanceof OrderByCondition) {
			return toHql(main, (OrderByCondition)condition);
		}
		
		HqlBuilder builder = null;
		if (builders != null && builders.containsKey(condition.getName())) {
			builder = (HqlBuilder)builders.get(condition.getName());
		}
		if (builder != null) {
			return builder.build(main, condition);
		}
		
		// The first matching instanceof wins, so a condition class that extends another one in
		// this chain has to be tested before its parent.
		if (condition instanceof AndCondition) {
			return toHql(main, (AndCondition)condition);
		}
		else if (condition instanceof OrCondition) {
			return toHql(main, (OrCondition)condition);
		}		
		else if (condition instanceof BetweenCondition) {
			return toHql(main, (BetweenCondition)condition);
		}		
		else if (condition instanceof FalseCondition) {
			return toHql(main, (FalseCondition)condition);
		}		
		else if (condition instanceof TrueCondition) {
			return toHql(main, (TrueCondition)condition);
		}		
		else if (condition instanceof EqualCondition) {
			return toHql(main, (EqualCondition)condition);
		}		
		else if (condition instanceof NotEqualCondition) {
			return toHql(main, (NotEqualCondition)condition);
		}		
		else if (condition instanceof LikeCondition) {
			return toHql(main, (LikeCondition)condition);
		}		
		else if (condition instanceof NotLikeCondition) {
			return toHql(main, (NotLikeCondition)condition);
		}		
		else if (condition instanceof GreaterThanCondition) {
			return toHql(main, (GreaterThanCondition)condition);
		}		
		else if (condition instanceof LessThanCondition) {
			return toHql(main, (LessThanCondition)condition);
		}		
		else if (condition instanceof IsNullCondition) {
			return toHql(main, (IsNullCondition)condition);
		}				
		else if (condition instanceof IsNotNullCondition) {
			return toHql(main, (IsNotNullCondition)condition);
		}							
		else if (condition instanceof GreaterOrEqualCondition) {
			return toHql(main, (GreaterOrEqualCondition)condition);
		}								
		else if (condition instanceof LessOrEqualCondition) {
			return toHql(main, (LessOrEqualCondition)condition);
		}										
		else {
			String msg = new StringBuffer("unsupported query condition:").append(condition).toString();
			throw new HqlException(msg);
		}
	}

	/**
	 * An empty And becomes 1=1, which is always true. Each child is wrapped in parentheses:
	 * Equal(count, 5) and IsNull(date) under main "object" give (object.count = 5) and
	 * (object.date is null).
	 */
	private String toHql(String main, AndCondition condition) throws HqlException {
		if (condition.getChildren().size() == 0) {
			return "1=1";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < condition.getChildren().size(); i++) {
			QueryCondition child = (QueryCondition)condition.getChildren().get(i);
			// The buffer is empty only before the first child, so the separator goes between
			// children and never in front.
			if (buf.length() > 0) {
				buf.append(" and ");
			}
			buf.append("(");			
			buf.append(buildHql(main, child));
			buf.append(")");			
		}
		return buf.toString();
	}
	
	/**
	 * An empty Or becomes 1=0, which matches nothing. Children are joined with or, each in
	 * parentheses, and each is built by recursing into buildHql.
	 */
	private String toHql(String main, OrCondition condition) throws HqlException {
		if (condition.getChildren().size() == 0) {
			return "1=0";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < condition.getChildren().size(); i++) {
			QueryCondition child = (QueryCondition)condition.getChildren().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append("(");			
			buf.append(buildHql(main, child));
			buf.append(")");						
		}
		return buf.toString();		
	}
	
	/**
	 * A count range from 100 to 200 gives object.count between 100 and 200. When exclusive it
	 * becomes two strict comparisons instead: object.count > 100 and object.count < 200.
	 */
	private String toHql(String main, BetweenCondition condition) {
		StringBuffer buf = new StringBuffer();
		String name = condition.getName();
		Object from = condition.getFrom();
		Object to = condition.getTo();

		String alias = getAlias(main, name);
		buf.append(alias);		
		if (condition.isExclusive()) {
			buf.append(" > ").append(formatValue(name, from));
			buf.append(" and ").append(alias).append(" < ").append(formatValue(name, to));
			return buf.toString();
		}
		buf.append(" between ");
		buf.append(formatValue(name, from));
		buf.append(" and ");
		buf.append(formatValue(name, to));
		return buf.toString();		
	}
	
	private String toHql(String main, FalseCondition condition) {
		return "1=0";
	}
	
	private String toHql(String main, TrueCondition condition) {
		return "1=1";
	}
	
	/**
	 * Values are joined by or, so any one of them matches: values 1 and 2 give object.count = 1 or
	 * object.count = 2. The fragment has no parentheses of its own; an enclosing And or Or adds
	 * them. With no values the result is empty.
	 */
	private String toHql(String main, EqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append(alias);
			buf.append(" = ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();
	}
	
	/**
	 * Joined with and, since the property must differ from every value: values 1 and 2 give
	 * object.count != 1 and object.count != 2.
	 */
	private String toHql(String main, NotEqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" and ");
			}
			buf.append(alias);
			buf.append(" != ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();		
	}
	
	/**
	 * A match on any one pattern is enough, so patterns are joined by or.
	 */
	private String toHql(String main, LikeCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append(alias);
			buf.append(" like ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();				
	}
	
	/**
	 * Joined with and, so the property must fail to match every pattern.
	 */
	private String toHql(String main, NotLikeCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" and ");
			}
			buf.append(alias);
			buf.append(" not like ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();	
	}
	
	/**
	 * Joined by or, so the fragment holds when the property exceeds at least one of the values.
	 */
	private String toHql(String main, GreaterThanCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append(alias);
			buf.append(" > ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();		
	}
	
	private String toHql(String main, LessThanCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append(alias);
			buf.append(" < ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();
	}
	
	private String toHql(String main, IsNullCondition condition) {
		String alias = getAlias(main, condition.getName());
		return new StringBuffer(alias).append(" is null").toString();		
	}		
	
	private String toHql(String main, IsNotNullCondition condition) {
		String alias = getAlias(main, condition.getName());
		return new StringBuffer(alias).append(" is not null").toString();		
	}			
	
	/**
	 * Writes the alias, a space, then whatever getDirection returns; no value formatting is
	 * applied.
	 */
	private String toHql(String main, OrderByCondition condition) {
		String alias = getAlias(main, condition.getName());
		return new StringBuffer(alias).append(" ").append(condition.getDirection()).toString();		
	}			
	
	private String toHql(String main, GreaterOrEqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append(alias);
			buf.append(" >= ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();		
	}

	private String toHql(String main, LessOrEqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(main, condition.getName());
		for (int i = 0; i < condition.getValues().size(); i++) {
			Object value = condition.getValues().get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append(alias);
			buf.append(" <= ");
			buf.append(formatValue(condition.getName(), value));
		}
		return buf.toString();		
	}
	
	/**
	 * Shows the three maps at work: path becomes object.a.path, date values go through
	 * OracleDateFormater, and the condition named name is replaced by the builder's <customized>
	 * text.
	 */
	public static void main(String[] args) throws HqlException {
		Map aliases = new HashMap();
		aliases.put("path", "a.path");
		
		Map formaters = new HashMap();
		formaters.put("date", new OracleDateFormater());
		
		Map builders = new HashMap();
		HqlBuilder builder = new HqlBuilder() {
						
			public String build(String main, QueryCondition condition) throws HqlException {
				return "<customized>";
			}
		};
		builders.put("name", builder);
		
		HqlHelper helper = new HqlHelper(aliases, formaters, builders);
		QueryCondition condition;
		condition = new EqualCondition("path", "/aaa/bbb/ccc");
		System.out.println(helper.buildHql("object", condition));

		condition = new EqualCondition("date", new Date());
		System.out.println(helper.buildHql("object", condition));

		condition = new EqualCondition("name", "sampleuser");
		System.out.println(helper.buildHql("object", condition));
	}
}
