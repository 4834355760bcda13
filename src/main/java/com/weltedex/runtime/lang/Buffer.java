/*
 * A Pair that can hold a java List, and always prints a fixed marker instead of its contents.
 */
package com.weltedex.runtime.lang;

import java.util.List;

public class Buffer extends Pair {
	List buf = null;
	@SuppressWarnings("unchecked")
	public void setBuffer(List b) { this.buf = b; }
	public String toString(){ return " #lispbuffer "; }
}
