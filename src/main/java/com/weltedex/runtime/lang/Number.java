/*
 * Numeric atom backed by BigDecimal. Each arithmetic method returns a new Number and leaves both
 * operands unchanged.
 */
package com.weltedex.runtime.lang;

import java.math.BigDecimal;

public class Number extends Atom {
	private static final long serialVersionUID = 1L;

	BigDecimal value = null;
	/**
	 * name keeps the original text, while value holds the parsed value; unparsable text throws.
	 */
	public Number(String n) throws NumberFormatException{
		super(n);
		value = new BigDecimal(n);
	}
	private Number(BigDecimal p){
		super(p.toString());
		value = p;
	}

	/**
	 * BigDecimal.equals also compares scale, so "2.0" and "2" are unequal here, while comp returns
	 * 0 for them.
	 */
	public boolean equals(Object n){
		if(n instanceof Number){
			return ((Number)n).value.equals(value);
		}
		return false;
	}
	public Number abs()		{ return new Number(value.abs()); }
	public Number remainder(Number n2){ return new Number(value.remainder(n2.value)); }
	/**
	 * The exponent is truncated to int, so 2 pow 2.7 gives 4. A negative exponent throws
	 * ArithmeticException.
	 */
	public Number pow(Number n){ return new Number(value.pow(n.value.intValue())); }
	public Number max(Number n) { return new Number(value.max(n.value)); }
	public int comp(Number n){ return value.compareTo(n.value); }
	public Number min(Number n){ return new Number(value.min(n.value)); }
	public Number multiply(Number n){ return new Number(value.multiply(n.value)); }
	/**
	 * Throws ArithmeticException when the quotient has no exact decimal expansion, such as 1
	 * divided by 3.
	 */
	public Number divide(Number n){ return new Number(value.divide(n.value)); }
	public Number add(Number n) { return new Number(value.add(n.value)); }
	public Number subtract(Number n){ return new Number(value.subtract(n.value)); }
	public int intValue(){ return value.intValue(); }
	public long longValue(){ return value.longValue(); }
	public double doubleValue(){ return value.doubleValue(); }
	static public Number getNumber(Object string){ return new Number(""+string); }
	
}
