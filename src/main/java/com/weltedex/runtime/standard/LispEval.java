/*
 * Evaluates Lisp data against an Env. lisp_eval looks symbols up, sends lists to eval_list, and
 * returns other values unchanged. eval_call evaluates a form's head, then applies a function to
 * evaluated arguments or a macro to raw ones. Tail calls come back as TailRecursive objects from
 * defer_eval, and eval_list keeps re-running eval_call on them, so a chain of tail calls runs in
 * one loop. Errors are returned as values, never thrown, and each step stops at the first one.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.lib.Core;
import com.weltedex.runtime.util.Util;

public class LispEval {

	/**
	 * Evaluates each argument left to right into a new list of the same length, e.g. (f (+ 1 2) x)
	 * gives the args list (3 <value of x>). It returns the first Error instead, and null when
	 * there are no arguments.
	 */
	public static Object eval_func_args(Env env, Cell code) {
		if (code != null) {
			Cell root = new Cell();
			Cell current = root;
			Cell c = code;
			Object r;
			while (true) {
				r = lisp_eval(env, Util.car(c));
				if (r instanceof Error) {
					return r;
				}
				current.car = r;
				c = (Cell) Util.cdr(c);
				if (c == null) {
					break;
				}
				current.cdr = new Cell();
				current = (Cell) current.cdr;
			}
			return root;
		}
		return null;
	}

	/**
	 * A non-list is evaluated at once. A list is wrapped with its env so that eval_list can
	 * evaluate it after the caller's Java frame has returned.
	 */
	public static Object defer_eval(Env env, Object code) {
		if (!(code instanceof Cell)) {
			return lisp_eval(env, code);
		}
		TailRecursive recursive = new TailRecursive();
		recursive.closureenv = env;
		recursive.closurecode = code;
		return recursive;
	}

	/**
	 * Earlier forms are evaluated for effect; only the last one is deferred, and only when tailrec
	 * is set. A body whose tail is not a Cell yields a syntax Error.
	 */
	public static Object run_function_body(Env env, Object code, boolean tailrec) {
		Object c = code;
		Object result = null;
		while (c != null) {
			if (!(c instanceof Cell)) {
				result = Util.new_error(Error.ERROR.Syntex_Ex, " not list ");
				break;
			} else if ((Util.cdr((Cell) c) == null) && tailrec) {
				result = defer_eval(env, Util.car((Cell) c));
				break;
			} else {
				result = lisp_eval(env, Util.car((Cell) c));
				if (result instanceof Error) {
					break;
				}
			}
			c = Util.cdr((Cell)c);
		}
		return result;
	}

	public static Object eval_call(Env env, Cell code) {
		Object r;
		if (Thread.currentThread().isInterrupted()) {
			r = Util.new_error(Error.ERROR.SecurityCheck_EX, " interrupted ");
		} else if (code != null) {
			Object func = lisp_eval(env, Util.car(code));
			// A head that evaluates to null leaves the whole form, unevaluated, as the result.
			if (func == null) {
				r = code;
			} else if (func instanceof LambdaFunction) {
				Object args = eval_func_args(env, (Cell) Util.cdr(code));
				if (args instanceof Error) {
					r = args;
				} else {
					r = ((LambdaFunction) func).apply(env, (Cell) args);
				}
			} else if (func instanceof Core.mprocedure) {
				// The expansion is built from the unevaluated arguments and then evaluated again
				// in the same env. Other macros' results are returned as they are.
				Object args = Util.cdr(code);
				Object result = ((LambdaMacro) func).apply(env, (Cell) args);
				r = lisp_eval(env, result);
			} else if (func instanceof LambdaMacro) {
				Object args = Util.cdr(code);
				r = ((LambdaMacro) func).apply(env, (Cell) args);
			} else if (func instanceof Error) {
				r = func;
			} else {
				r = Util.new_error("EnvironmentSymbol_EX", "Invalid function call " + func);
			}
		} else {
			r = null;
		}
		return r;
	}

	public static Object lisp_eval(Env env, Object o) {
		if (Thread.currentThread().isInterrupted()) {
			o = Util.new_error(Error.ERROR.SecurityCheck_EX, " interrupted ");
		} else if (o != null) {
			if (o instanceof Symbol) {
				o = env.find((Symbol) o);
			} else if (o instanceof Cell) {
				o = eval_list(env, (Cell) o);
			}
		}
		return o;
	}

	public static Object eval_list(Env env0, Cell code0) {
		Cell code = code0;
		Env env = env0;
		Object result = eval_call(env, code);
		// Trampoline: each TailRecursive carries the env and form of the next call, so n tail
		// calls run in this loop without growing the Java stack.
		while (result != null && (result instanceof TailRecursive)) {
			env = ((TailRecursive) result).closureenv;
			code = (Cell) ((TailRecursive) result).closurecode;
			result = eval_call(env, code);
		}
		return result;
	}

}
