/*
 * Environment frames for the interpreter. car links to the parent frame, or null at the root. cdr
 * is a list of Cells whose cars are (symbol . value) binding cells. find and set search this frame
 * first and then follow parent links. A miss at the root returns an Error object rather than
 * throwing one. setLocal only touches the current frame, while set updates the nearest frame that
 * already binds the symbol.
 */
package com.weltedex.runtime.lang;

import com.weltedex.runtime.util.Util;

public class Env extends Pair{
	/**
	 * Copies the spine and each binding cell but shares the parent and the values, so setLocal on
	 * the copy never changes the original's bindings.
	 */
	public Env clone(){
		Env env = new Env();
		env.car = this.car;
		{
			Object c = this.cdr;
			Cell cc = new Cell();
			for(;c != null;){
				if(env.cdr == null) {
					env.cdr = cc;
				}
				cc.car = ((Cell)(((Cell)c).car)).clone();
				c = ((Cell)c).cdr;
				if(c != null) {
					cc.cdr = new Cell();
					cc = (Cell)cc.cdr;
				}
			}
		}
		return env;
	}
	public String toString(){
		Cell c = (Cell)(this.cdr);
		StringBuffer sb = new StringBuffer("(#env ");
		for(;c != null; c = (Cell)c.cdr){
			sb.append(((Cell)(c.car)).car + " ");
		}
		sb.append(')');
		return sb.toString();
	}
	public Env(Env parent){
		this.car = parent;
	}
	public Env(){
		this.car = null;
	}
	static public Cell make( Symbol sym , Object obj ){
		return Util.cons( Util.cons(sym,obj),null);
	}
	public Object find(String sym){
		return find(Symbol.getSymbol(sym));
	}
	public Object find(Symbol sym){
		for(Cell cell = (Cell)cdr; cell != null; cell = (Cell)cell.cdr){
			Cell binding = (Cell)cell.car;
			if(sym.equals(binding.car)){
				return binding.cdr;
			}
		}
		return car != null ? ((Env)car).find(sym) : new Error(Error.ERROR.EnvironmentSymbol_EX ,"find not symbol:"+sym);
	}
	public Object setLocal(String string ,Object obj){
		return setLocal(Symbol.getSymbol(string),obj);
	}
	public Object setLocal(Symbol sym,Object obj){
		// An empty frame gets a one-binding list while cell stays null, so the loop below is
		// skipped.
		Cell cell = (Cell)this.cdr;
		if(cell == null){
			synchronized(this){
				cdr = make(sym, obj);
			}
		}
		for(; cell != null ; ){
			Cell binding = (Cell)cell.car;
			if(sym.equals(binding.car)){
				synchronized(this){
				binding.cdr = obj;
				}
				break;
			} else 
			if(cell.cdr != null){
				cell = (Cell)cell.cdr;
				continue;
			} else{
				synchronized(this){
				cell.cdr= make(sym, obj);
				}
				break;
			}
		}
		return obj;
	}
	public Object set(Symbol sym,Object obj){
		for(Cell cell = (Cell)this.cdr; cell != null; ){
			Cell binding = (Cell)cell.car;
			if(sym.equals(binding.car)){
				synchronized(this){
					binding.cdr = obj;
				}
				return obj;
			} 
			cell = (Cell) cell.cdr;
		}
		if(car != null ){
			obj = ((Env)car).set(sym, obj);
		} else {
			obj = new Error(Error.ERROR.EnvironmentSymbol_EX ,"symbol:"+sym + " value:" + obj);
		} 
		return obj;
	}
	public static void main(String[] args) {
		   System.out.println(Util.sexp(Util.root_env().clone()));
	}
}
