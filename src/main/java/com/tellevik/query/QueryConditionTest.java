/*
 * Hand-run checks that build query conditions, print their text form and print the result of check
 * against a sample bean. main runs testLike. Each test method creates a MyObject, applies
 * LikeCondition, NotLikeCondition or BetweenCondition to it and prints the outcome; testEqual only
 * prints conditions. MyObject supplies the id, name and count properties that the conditions refer
 * to by name.
 */
package com.tellevik.query;

public class QueryConditionTest {

	public static void main(String[] args) throws QueryConditionException {
		QueryConditionTest test = new QueryConditionTest();
		test.testLike();
	}
	
	public void testEqual() {
		EqualCondition eCondition = new EqualCondition("name", "value1");
		System.out.println(eCondition);
		eCondition.addValue("value2");
		System.out.println(eCondition);
		
		NotEqualCondition neCondition;
		neCondition = new NotEqualCondition("name", "value");
		System.out.println(neCondition);		
	}
	
	public void testLike() throws QueryConditionException {
		MyObject obj = new MyObject("001", "ofl", 111);
		LikeCondition lCondition = new LikeCondition("name", "test%");
		System.out.println(lCondition);
		System.out.println(lCondition.check(obj));
		// Adds a second pattern to the same condition before it is printed and checked again.
		lCondition.addValue("of%");
		System.out.println(lCondition);
		System.out.println(lCondition.check(obj));		
		
		NotLikeCondition nlCondition;
		nlCondition = new NotLikeCondition("name", "o%");
		System.out.println(nlCondition);
		System.out.println(nlCondition.check(obj));
		
		nlCondition = new NotLikeCondition("name", "o%lx");
		System.out.println(nlCondition);
		System.out.println(nlCondition.check(obj));
	}
	
	public void testBetween() throws QueryConditionException {
		MyObject obj = new MyObject("001", "ofl", 111);
		BetweenCondition bCondition;
		// The count range is built below from Integer, String and Double bounds in turn, and each
		// is checked against a count of 111.
		bCondition = new BetweenCondition("count", new Integer(100), new Integer(200));
		System.out.println(bCondition);
		System.out.println(bCondition.check(obj));
		
		bCondition = new BetweenCondition("count", "110", "200");
		System.out.println(bCondition);
		System.out.println(bCondition.check(obj));
		
		bCondition = new BetweenCondition("count", new Double(110.9), new Double(120.33));
		System.out.println(bCondition);
		System.out.println(bCondition.check(obj));
				
		bCondition = new BetweenCondition("count", "200", "300");
		System.out.println(bCondition);
		System.out.println(bCondition.check(obj));		
	}
	
	/**
	 * Inner rather than static, so it can only be created from an enclosing QueryConditionTest, as
	 * the instance methods here do.
	 */
	public class MyObject {
		private String id = null;
		private String name = null;
		private int count = 0;
		
		public MyObject(String id, String name, int count) {
			this.id = id;
			this.name = name;
			this.count = count;
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
	}
}
