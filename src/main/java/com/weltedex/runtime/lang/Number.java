package com.weltedex.runtime.lang;

import java.math.BigDecimal;

public class Number extends Atom {
	private static final long serialVersionUID = 1L;

	BigDecimal nn = null;
	/**
	 * name keeps the original text, while nn holds the parsed value; unparsable text throws.
	 */
	public Number(String n) throws NumberFormatException{
		super(n);
		nn = new BigDecimal(n);
	}
	private Number(BigDecimal p){
		super(p.toString());
		nn = p;
	}

	/**
	 * BigDecimal equality includes scale, so "1.0" and "1.00" are unequal. Use comp to test
	 * numeric equality.
	 */
	public boolean equals(Object n){
		if(n instanceof Number){
			return ((Number)n).nn.equals(nn);
		}
		return false;
	}
	public Number abs()		{ return new Number(nn.abs()); }
	public Number remainder(Number n2){ return new Number(nn.remainder(n2.nn)); }
	/**
	 * Exponent is truncated to int: 2 pow 2.7 gives 4.
	 */
	public Number pow(Number n){ return new Number(nn.pow(n.nn.intValue())); }
	public Number max(Number n) { return new Number(nn.max(n.nn)); }
	public int comp(Number n){ return nn.compareTo(n.nn); }
	public Number min(Number n){ return new Number(nn.min(n.nn)); }
	public Number multiply(Number n){ return new Number(nn.multiply(n.nn)); }
	/**
	 * Throws ArithmeticException when the quotient does not terminate, for example 1 divided by 3.
	 */
	public Number divide(Number n){ return new Number(nn.divide(n.nn)); }
	public Number add(Number n) { return new Number(nn.add(n.nn)); }
	public Number subtract(Number n){ return new Number(nn.subtract(n.nn)); }
	public int intValue(){ return nn.intValue(); }
	public long longValue(){ return nn.longValue(); }
	public double doubleValue(){ return nn.doubleValue(); }
	static public Number getNumber(Object string){ return new Number(""+string); }
	
}
