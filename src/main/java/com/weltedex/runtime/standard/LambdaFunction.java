package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;

/**
 * A function: apply gets the caller's env and the evaluated arguments (null when there are none).
 */
public abstract class LambdaFunction {

	public abstract Object apply(Env env, Cell c);

	/**
	 * This is the printed form of every function value, whatever its class.
	 */
	public String toString() { return "#<procedure>"; }
}
