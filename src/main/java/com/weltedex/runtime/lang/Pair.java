package com.weltedex.runtime.lang;

import com.weltedex.runtime.util.Util;

/**
 * Base of Cell, Env, Error and Buffer: car and cdr hold any value and are set directly.
 */
public class Pair {
	public Object car;
	public Object cdr;

	/**
	 * Prints the s-expression form through Util.sexp, which subclasses inherit.
	 */
	public String toString(){ return Util.sexp(this); }
}
