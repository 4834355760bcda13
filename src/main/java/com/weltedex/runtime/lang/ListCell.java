package com.weltedex.runtime.lang;

import java.io.Serializable;
import java.util.LinkedList;

public class ListCell<E> extends LinkedList<E> implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns an independent copy, whereas LinkedList.subList is a view; index rules are the same.
	 */
	public ListCell<E> subList(int f,int e){

		ListCell<E> n = new ListCell<E>();
		n.addAll(super.subList(f, e));
		return n;
	}
	/**
	 * Returns this so calls can be chained.
	 */
	public ListCell append(E obj){ this.add(obj); return this;}

}
