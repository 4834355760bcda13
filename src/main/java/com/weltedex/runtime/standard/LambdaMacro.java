package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;

/**
 * A special form: apply gets the caller's env and the argument forms unevaluated.
 */
public abstract class LambdaMacro {

	public abstract Object apply(Env env, Cell c);

	/**
	 * This is the printed form of every macro, kept apart from #<procedure>.
	 */
	public String toString() { return "#<macro>"; }
}
