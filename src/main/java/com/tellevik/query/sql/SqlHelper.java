/*
 * Turns query condition objects into the text of an HQL or SQL where clause. buildSql with a list
 * separates the ordering conditions from the filters, joins the filters under one AndCondition and
 * appends an order by clause. buildSql with a single condition first looks for a SqlBuilder
 * registered under the condition's name, then picks a toSql overload by type, recursing through
 * And and Or children. Every field is written through getAlias and every value through
 * formatValue, and both are driven by the maps given at construction.
 */
package com.tellevik.query.sql;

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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Sql语句查询构造器，主要负责把查询条件对象
 * 翻译为<code>HQL</code>或<code>SQL</code>语句。
 * 它会根据构造时注入的映射表把查询条件中的字段名替换为实际的<code>HQL</code>或<code>SQL</code>字段名；
 * 在遇到{@link BetweenCondition},{@link NotEqualCondition},{@link LikeCondition},{@link NotLikeCondition},{@link GreaterThanCondition},{@link LessThanCondition}查询条件
 * 时它会根据注入的格式化器来格式化值，默认情况下整数使用toString来返回，其他类型的值则交给<code>StringFormater</code>格式化
 * 
 */
public class SqlHelper {

	/**
	 * Maps a field name to the name written into the statement; getAlias reads it, and it may be
	 * null.
	 */
	private Map aliases = null;

	/**
	 * Maps a field name to the ValueFormater for that field's values; formatValue reads it, and it
	 * may be null.
	 */
	private Map formaters = null;

	/**
	 * Maps a field name to a SqlBuilder that replaces the built-in translation for conditions with
	 * that name; it stays null with the two-argument constructor.
	 */
	private Map builders = null;

	/**
	 * 构造方法
	 * 
	 * @param aliases
	 *            字段名的映射表
	 * @param formaters
	 *            SQL格式化器
	 */
	public SqlHelper(Map aliases, Map formaters) {
		this.aliases = aliases;
		this.formaters = formaters;
		builders = null;
	}

	/**
	 * 构造方法
	 * 
	 * @param aliases
	 *            字段名的映射表
	 * @param formaters
	 *            SQL格式化器
	 * @param builders
	 *            SQL构造器，如果其中存在指定字段名的构造器，将优先采用此构造器来产生SQL语句
	 */
	public SqlHelper(Map aliases, Map formaters, Map builders) {
		this.aliases = aliases;
		this.formaters = formaters;
		this.builders = builders;
	}

	/**
	 * 根据字段名和主对象获取SQL语句中的字段名表达式，对于空的主对象，则直接返回字段的别名；
	 * 否则返回以主对象为前缀的字段名
	 * 
	 * @param main
	 *            字段的所属主对象
	 * @param name
	 *            字段名(如果在映射表中配置了此字段名，则使用映射后的值)
	 * @return SQL语句中所需要的字段名
	 */
	private String getAlias(String main, String name) {
		// 处理对象的输出
		StringBuffer buf = new StringBuffer();
		// An empty or null main object yields the bare field name. For example, main "object" and
		// name "path" mapped to "a.path" give "object.a.path".
		if (StringUtils.isNotEmpty(main)) {
			buf.append(main);
			buf.append(".");
		}
		// Names missing from the map, or any name when the map is null, are written unchanged.
		if (aliases != null && aliases.containsKey(name)) {
			buf.append(aliases.get(name));
		} else {
			buf.append(name);
		}
		return buf.toString();
	}

	/**
	 * 使用格式化器来格式化值，如果在格式化器列表中找不到，默认情况下
	 * 整数使用toString来返回，其他类型的值则交给<code>StringFormater</code>格式化
	 * 
	 * @param name
	 *            字段名
	 * @param value
	 *            字段的值
	 * @return 格式化后的值表达式
	 */
	private String formatValue(String name, Object value) {
		ValueFormater formater = null;
		// A formater registered for the field wins over the type-based defaults below, even for
		// Integer values.
		if (this.formaters != null && this.formaters.containsKey(name)) {
			formater = (ValueFormater) this.formaters.get(name);
		}
		if (formater != null) {
			return formater.format(value);
		} else if (value instanceof Integer) {
			return value.toString();
		} else {
			return new StringFormater().format(value);
		}
	}

	/**
	 * 构造查询语句,排序字段也会列出，不过会放在最后。
	 * @param mainObject
	 *            查询对象名
	 * @param conditions
	 *            查询条件列表
	 * @return Hql语句
	 * @throws SqlException
	 *             如果不能处理某类查询条件，会抛出这个异常
	 */
	public String buildSql(String mainObject, List conditions)
			throws SqlException {
		// 把查询条件和排序条件区分开来
		List conditions1 = OrderByCondition.filter(conditions, false);
		// Each entry of conditions2 is cast to OrderByCondition below, so this list may hold only
		// order conditions.
		List conditions2 = OrderByCondition.filter(conditions, true);

		// Wrapping the filters in one AndCondition joins them with and, each in its own
		// parentheses. An empty filter list gives an empty string, so the result can start with "
		// order by ".
		AndCondition aCondition = new AndCondition();
		aCondition.setChildren(conditions1);

		StringBuffer buf = new StringBuffer();
		// 查询条件
		buf.append(buildSql(mainObject, aCondition));

		// 排序条件
		StringBuffer buf1 = new StringBuffer();
		// Sort terms are joined by commas in list order, each as "alias direction".
		for (int i = 0; i < conditions2.size(); i++) {
			if (buf1.length() > 0) {
				buf1.append(",");
			}
			OrderByCondition obCondition = (OrderByCondition) conditions2
					.get(i);
			buf1.append(buildSql(mainObject, obCondition));
		}
		// The order by clause is added only when some sort text was built. With no order
		// conditions the result is just the filter text.
		if (buf1.length() > 1) {
			buf.append(" order by ");
			buf.append(buf1);
		}
		return buf.toString();
	}

	/**
	 * 构造查询语句
	 * @param mainObject
	 *            查询对象名
	 * @param condition
	 *            查询条件
	 * @return Hql语句
	 * @throws SqlException
	 *             如果不能处理某类查询条件，会抛出这个异常
	 */
	public String buildSql(String mainObject, QueryCondition condition)
			throws SqlException {
		// 排序条件直接处理，不经过自定义的查询构造器
		if (condition instanceof OrderByCondition) {
			return toSql(mainObject, (OrderByCondition) condition);
		}

		// 先判断是否存在自定义的SqlBuilder，如果存在，则采用自定义的
		SqlBuilder builder = null;
		// The lookup uses the condition's own name before any type check, for every condition
		// type, including And and Or.
		if (this.builders != null && this.builders.containsKey(condition.getName())) {
			builder = (SqlBuilder)this.builders.get(condition.getName());
		}

		// 包含条件，且有对应的查询构造器
		// 因为可能有嵌套且不同字段各有各的自定义构造器，所以
		// 这里不一定就是所有的嵌套条件采用同一构造器，调用时需要注意
		if (builder != null) {
			// The custom builder gets the main object unchanged and the whole condition. Neither
			// aliases nor formaters touch its output.
			return builder.build(mainObject, condition);
		} else if (condition instanceof AndCondition) {
			// The checks run in this order, so if one condition class extends another, the first
			// matching branch wins.
			return toSql(mainObject, (AndCondition) condition);
		} else if (condition instanceof OrCondition) {
			return toSql(mainObject, (OrCondition) condition);
		} else if (condition instanceof BetweenCondition) {
			return toSql(mainObject, (BetweenCondition) condition);
		} else if (condition instanceof FalseCondition) {
			return toSql(mainObject, (FalseCondition) condition);
		} else if (condition instanceof TrueCondition) {
			return toSql(mainObject, (TrueCondition) condition);
		} else if (condition instanceof EqualCondition) {
			return toSql(mainObject, (EqualCondition) condition);
		} else if (condition instanceof NotEqualCondition) {
			return toSql(mainObject, (NotEqualCondition) condition);
		} else if (condition instanceof LikeCondition) {
			return toSql(mainObject, (LikeCondition) condition);
		} else if (condition instanceof NotLikeCondition) {
			return toSql(mainObject, (NotLikeCondition) condition);
		} else if (condition instanceof GreaterThanCondition) {
			return toSql(mainObject, (GreaterThanCondition) condition);
		} else if (condition instanceof LessThanCondition) {
			return toSql(mainObject, (LessThanCondition) condition);
		} else if (condition instanceof IsNullCondition) {
			return toSql(mainObject, (IsNullCondition) condition);
		} else if (condition instanceof IsNotNullCondition) {
			return toSql(mainObject, (IsNotNullCondition) condition);
		} else if (condition instanceof GreaterOrEqualCondition) {
			return toSql(mainObject, (GreaterOrEqualCondition) condition);
		} else if (condition instanceof LessOrEqualCondition) {
			return toSql(mainObject, (LessOrEqualCondition) condition);
		}
		
		// Any QueryCondition type not listed above ends here, and the condition's toString goes
		// into the message.
		String msg = new StringBuffer("unsupported query condition:").append(
				condition).toString();
		throw new SqlException(msg);
	}

	/**
	 * Joins each child's text with and and wraps every child in parentheses, so nested Or groups
	 * keep their precedence. With an empty main, children a=1 and (b=2 or c=3) give "(a = 1) and
	 * ((b = 2) or (c = 3))". With no children the result is an empty string.
	 */
	private String toSql(String mainObject, AndCondition condition)
			throws SqlException {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < condition.getChildren().size(); i++) {
			QueryCondition child = (QueryCondition) condition.getChildren()
					.get(i);
			if (buf.length() > 0) {
				buf.append(" and ");
			}
			buf.append("(");
			buf.append(buildSql(mainObject, child));
			buf.append(")");
		}

		return buf.toString();
	}

	/**
	 * Works like the And form but joins the children with or; with no children the result is an
	 * empty string.
	 */
	private String toSql(String mainObject, OrCondition condition)
			throws SqlException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < condition.getChildren().size(); i++) {
			QueryCondition child = (QueryCondition) condition.getChildren()
					.get(i);
			if (buf.length() > 0) {
				buf.append(" or ");
			}
			buf.append("(");
			buf.append(buildSql(mainObject, child));
			buf.append(")");
		}
		return buf.toString();
	}

	private String toSql(String mainObject, BetweenCondition condition) {
		StringBuffer buf = new StringBuffer();

		// Formaters are looked up by the raw field name, while the written column comes from the
		// alias.
		String name = condition.getName();
		Object from = condition.getFrom();
		Object to = condition.getTo();

		// 处理对象的输出
		String alias = getAlias(mainObject, name);
		buf.append(alias);

		// Exclusive bounds become two strict comparisons that repeat the alias, such as
		// "object.age > 1 and object.age < 9" for Integer bounds 1 and 9. Otherwise the code
		// writes "object.age between 1 and 9", which includes both ends.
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

	private String toSql(String mainObject, FalseCondition condition) {
		// 使用1=0和1=1来表示false和true
		return "1=0";
	}

	private String toSql(String mainObject, TrueCondition condition) {
		// 使用1=0和1=1来表示false和true
		return "1=1";
	}

	/**
	 * Several values are alternatives, each written as its own equality and joined with or: values
	 * 1 and 2 give "object.id = 1 or object.id = 2". No parentheses are added here; the And and Or
	 * forms put them around each child. An empty value list gives an empty string.
	 */
	private String toSql(String mainObject, EqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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
	 * The terms are joined with and, so the field must differ from every value: "object.id != 1
	 * and object.id != 2".
	 */
	private String toSql(String mainObject, NotEqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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
	 * Several patterns are alternatives joined with or, each formatted through formatValue.
	 */
	private String toSql(String mainObject, LikeCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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
	 * The terms are joined with and, so the field must match none of the patterns.
	 */
	private String toSql(String mainObject, NotLikeCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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
	 * The terms are joined with or, so for numbers the smallest value decides whether the test
	 * passes.
	 */
	private String toSql(String mainObject, GreaterThanCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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

	/**
	 * The terms are joined with or, so for numbers the largest value decides whether the test
	 * passes.
	 */
	private String toSql(String mainObject, LessThanCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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
	
	/**
	 * Uses no values; only the aliased field name is written.
	 */
	private String toSql(String mainObject, IsNullCondition condition) {
		String alias = getAlias(mainObject, condition.getName());		
		return new StringBuffer(alias).append(" is null").toString();
	}

	private String toSql(String mainObject, IsNotNullCondition condition) {
		String alias = getAlias(mainObject, condition.getName());		
		return new StringBuffer(alias).append(" is not null").toString();
	}

	/**
	 * The terms are joined with or, so for numbers the smallest value decides.
	 */
	private String toSql(String mainObject, GreaterOrEqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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

	/**
	 * The terms are joined with or, so for numbers the largest value decides.
	 */
	private String toSql(String mainObject, LessOrEqualCondition condition) {
		StringBuffer buf = new StringBuffer();
		String alias = getAlias(mainObject, condition.getName());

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
	 * Writes the aliased field, one space, and whatever getDirection returns; no formater is
	 * applied.
	 */
	private String toSql(String mainObject, OrderByCondition condition) {
		String alias = getAlias(mainObject, condition.getName());		
		return new StringBuffer(alias).append(" ").append(
				condition.getDirection()).toString();
	}

	/**
	 * For test only
	 * 
	 * @param args
	 * @throws SqlException
	 */
	public static void main(String[] args) throws SqlException {
		// Runs one condition through each of the three lookups. "path" is renamed through aliases,
		// giving "object.a.path = " followed by StringFormater's output. The "date" value goes
		// through OracleDateFormater, and the "name" condition is answered entirely by the custom
		// builder.
		Map aliases = new HashMap();
		aliases.put("path", "a.path");

		Map formaters = new HashMap();
		formaters.put("date", new OracleDateFormater());

		Map builders = new HashMap();
		// Ignores both arguments and always returns the same fixed text.
		SqlBuilder builder = new SqlBuilder() {
			public String build(String main, QueryCondition condition)
					throws SqlException {
				return "<customized>";
			}
		};
		builders.put("name", builder);

		SqlHelper helper = new SqlHelper(aliases, formaters, builders);

		QueryCondition condition = new EqualCondition("path", "/aaa/bbb/ccc");
		System.out.println(helper.buildSql("object", condition));

		condition = new EqualCondition("date", new Date());
		System.out.println(helper.buildSql("object", condition));

		condition = new EqualCondition("name", "sample_user");
		System.out.println(helper.buildSql("object", condition));
	}
}
