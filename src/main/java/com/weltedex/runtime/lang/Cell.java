/*
 * Cons cell whose clone is shallow, sharing its car and cdr objects.
 */
package com.weltedex.runtime.lang;

public class Cell extends Pair {

	public Cell clone() {
		Cell c = new Cell();
		c.car = this.car;
		c.cdr = this.cdr;
		return c;
	}
}
