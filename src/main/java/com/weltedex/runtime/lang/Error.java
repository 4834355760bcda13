/*
 * Error value kept as a Pair: car is a kind symbol and cdr is the message string. Env returns it
 * as an ordinary result instead of throwing. It prints as a Lisp expression, so
 * EnvironmentSymbol_EX with "symbol:x" renders like (error (quote EnvironmentSymbol_EX) "symbol:x"
 * ), depending on Util.sexp.
 */
package com.weltedex.runtime.lang;

import com.weltedex.runtime.util.Util;

public class Error extends Pair{
	public boolean  fatal = true; 
	/**
	 * Shared kind symbols, each built from its own field name.
	 */
	public static class ERROR{
		public static final Symbol Args_EX = Symbol.getSymbol("Args_EX");
		public static final Symbol TypeCast_EX = Symbol.getSymbol("TypeCast_EX");
		public static final Symbol EnvironmentOver_EX = Symbol.getSymbol("EnvironmentOver_EX");
		public static final Symbol SecurityCheck_EX = Symbol.getSymbol("SecurityCheck_EX");
		public static final Symbol EnvironmentSymbol_EX = Symbol.getSymbol("EnvironmentSymbol_EX");
		public static final Symbol PairOperation_Ex = Symbol.getSymbol("PairOperation_Ex");
		public static final Symbol Debug_Ex = Symbol.getSymbol("Debug_Ex");
		public static final Symbol Syntex_Ex = Symbol.getSymbol("Syntex_Ex");
	}
	public Error (Symbol errorsym, String err){
		this.car = errorsym;
		this.cdr = err;
	}
	public Error (String sym,String err){
		this.car = Symbol.getSymbol(sym);
		this.cdr = err;
	}
	public String toString(){ return "(error (quote " + Util.sexp(car) +") "+Util.sexp(cdr)+" )"; }
}
