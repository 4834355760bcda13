/*
 * Atom subtype used for names. getSymbol returns the shared #t and #f instances and a new Symbol
 * for any other name. Those instances are still equal by name and hash the same.
 */
package com.weltedex.runtime.lang;

public class Symbol extends Atom {
	private static final long serialVersionUID = 1L;

	public Symbol(String name) {
		super(name);
	}

	private static final Symbol t = new Symbol("#t");
	private static final Symbol f = new Symbol("#f");
	public int hashCode(){ return name.hashCode();}
	static public Symbol getT(){ return Symbol.t;};
	static public Symbol getF(){ return Symbol.f;};
	static public Symbol getSymbol(String symbol){
		return "#t".equals(symbol) ? Symbol.t : "#f".equals(symbol) ? Symbol.f : new Symbol(symbol);
	}
}
