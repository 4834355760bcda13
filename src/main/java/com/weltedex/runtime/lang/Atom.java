/*
 * Base type for named runtime values, holding a name string and optional CodeInfo set after
 * construction. Two atoms are equal only when they have the same runtime class and equal names.
 * The static classdisplay flag changes how every atom prints.
 */
package com.weltedex.runtime.lang;

import java.io.Serializable;

public class Atom implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private CodeInfo codeinfo = null;
	public void setCodeInfo(CodeInfo ci){
		codeinfo = ci;
	}
	public CodeInfo getCodeInfo(){ return codeinfo; }
	public static boolean classdisplay = false;
	
	protected String name;
	/**
	 * The exact-class check keeps an Atom and a Symbol that share a name unequal.
	 */
	public boolean equals(Object obj){
		if(obj == this) { return true; }
		if(!(obj instanceof Atom) || obj.getClass() != this.getClass()) { return false; }
		return name.equals(((Atom)obj).name);
	}
	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }
		
	public String toString(){ return (classdisplay?this.getClass().getSimpleName() + ":":"") + name;}
	static public Atom getAtom(String name ){
		return new Atom(name);
	}
	public Atom(String name){
		this.name = name;
	}
}
