/*
 * LinkedList whose subList returns an independent copy rather than a backed view, so later changes
 * to either list don't reach the other. append adds an element and returns the list for chaining.
 */
package com.weltedex.runtime.lang;

import java.io.Serializable;
import java.util.LinkedList;

public class ListCell<E> extends LinkedList<E> implements Serializable{
	private static final long serialVersionUID = 1L;

	public ListCell<E> subList(int fromIndex,int toIndex){

		ListCell<E> copy = new ListCell<E>();
		copy.addAll(super.subList(fromIndex, toIndex));
		return copy;
	}
	public ListCell append(E obj){ this.add(obj); return this;}

}
