/*
 * Works with the interpreter's cons cells. car and cdr return an Error value instead of throwing
 * on a null cell, and the other helpers build cells, make a copy-on-write update, convert to a
 * Java List, count length and print any value as an s-expression. root_env fills one static Env
 * with constants and built-in procedures and returns that same instance on every call, so callers
 * that need their own environment clone it. main reads one form from standard input and prints it
 * before and after cow.
 */
package com.weltedex.runtime.util;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.ListCell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.lib.Base;
import com.weltedex.runtime.lib.CellOp;
import com.weltedex.runtime.lib.Core;
import com.weltedex.runtime.lib.Maths;
import com.weltedex.runtime.lib.StringUtil;
import com.weltedex.runtime.standard.WelteDexReader;

import java.io.InputStreamReader;
import java.util.List;

public class Util {

	/**
	 * Shared by all root_env calls; each call binds the same names on it again.
	 */
	static Env env=new Env();

	 public static Object car(Cell cell){
		 // A null cell yields an Error object as the result, so callers must test the result with
		 // is_error rather than comparing it with null.
		 return cell==null? new_error( Error.ERROR.Args_EX ,"car:" + sexp(cell) ) :cell.car;
	 }
	 
	 public static Object cdr(Cell cell){
		 return cell==null? new_error( Error.ERROR.Args_EX ,"cdr:" + sexp(cell)   ):cell.cdr;
	 }
	 
	 /**
	  * Copies the first index+1 cells of args and sets the car of the last copied cell to value,
	  * sharing the remaining tail with the original. Example: index=1 on (a b c) gives (a value c),
	  * with the c cell shared. A null args gives null.
	  */
	 public static Cell cow(int index , Cell args , Object value ){
		 Cell root=null;
		 Cell parent=null;
		 Cell cell=args;
		 int i=0;
		 while( cell!=null && cell instanceof Cell ){
			 cell=cell.clone();
			 if ( parent!=null  ){
				 parent.cdr=cell;
			 }else{
				 root=cell;
			 }
			 parent=cell;
			 // The cast expects a proper list; a tail that is not a Cell makes it throw
			 // ClassCastException.
			 cell=(Cell)cdr(cell);
			 // The loop stops after index+1 copies or at the end of the list. An index past the
			 // end copies the whole list and sets the last cell, so index 5 on (a b) gives (a
			 // value).
			 if (i < index){
				 i++;
			 }else {
				 break;
			 }
		 }
		
		 // parent is null only when args is null; then nothing is set and null is returned.
		 if (parent!=null){
			 parent.car=value;
		 }
		 return root;
	 }
	 
	 public static Cell cons(Object car ,Object cdr ){
		 Cell c=new Cell();
		 c.car=car;
		 c.cdr=cdr;
		 return c;
	 }
	
	 public static boolean type(Cell c,Class[] cls){
		 // Accepts every input without inspecting the cell or the classes.
		 return true;
	 }
	 
	public static List tolist(Cell cell){
			// Collects the car values in order into a ListCell; a null cell gives an empty list.
			List lst=new ListCell();
			while(cell!=null){
			lst.add(cell.car);
			cell=(Cell)cdr(cell);
			}
			return lst;
	}

	/**
	 * A null cell counts as 0; (a b c) walks three cells and gives 3.
	 */
	public static int length(Cell cell){
		int i=0;
		while(cell!=null){
			i++;
			if(!(cell instanceof Cell)){
				i=-1;
				break;
			}
			cell=(Cell)cdr(cell);
		}
		return i;
	}
	public static String sexp(Object obj) {
        String s ;
        // null prints as #nil, Boolean true and false print as #t and #f, and symbols print by
        // name.
        if (obj == null) {
            s = "#nil";
        } else if (obj instanceof Symbol) {
            s = ((Symbol) obj).getName();
        } else if (Boolean.TRUE.equals(obj)) {
            s = "#t";
        } else if (Boolean.FALSE.equals(obj)) {
            s = "#f";
        } else if (obj instanceof Cell) {
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            while (obj != null) {
                // A cdr that is not a Cell is printed as a dotted tail. Each element is followed
                // by a space, so (1 2) prints as "(1 2 )" and a pair of 1 and 2 prints as "(1  .
                // 2)".
                if (((obj instanceof  Cell)==false) &&  obj!=null){
					sb.append(" . ");
					sb.append(sexp(obj ));
					break;
				}

				sb.append(sexp(((Cell) obj).car)+" ");
				obj = ((Cell) obj).cdr;


            }
            sb.append(')');
            s = sb.toString();
        } else if (obj instanceof String ){
            // Backslashes are doubled before quotes are escaped, so the backslash added for each
            // quote is not doubled again; a"b prints as "a\"b". In these regex strings the pattern
            // matches one backslash and the replacement writes two.
            String r=obj.toString().replaceAll("\\\\","\\\\\\\\");
            r=r.replaceAll("\"","\\\\\"");
            s="\""+r+"\"";
        } else if (obj instanceof Number ){
            s=obj.toString();
        } else {
            s = obj.toString();
        }

        return s;
    }
    public static Error new_error(String sym, String msg){
        return new Error(sym, msg);
    }

    public static Error new_error(Symbol sym, String msg){
        return new Error(sym, msg);
    }

	
	/** 载入本地库**/
	public static Env root_env(){
		 // Constants: #t and #f bind Booleans, and #nil, nil and null all bind null.
		 env.setLocal("#t", true);
		 env.setLocal("#f", false);
		 env.setLocal("#nil", null);
		 env.setLocal("nil", null);
		 env.setLocal("null", null);
		
		//核心库
		env.setLocal("quote", new Core.quote()	 );		 
		env.setLocal("car", new CellOp.car()	);
		env.setLocal("cdr", new CellOp.cdr()	);
		env.setLocal("cons", new CellOp.cons()	);
		env.setLocal("length", new CellOp.length());
		env.setLocal("list-append", new CellOp.listappend());
		env.setLocal("append", new CellOp.append());
		env.setLocal("or", new Core.or()			);
		env.setLocal("and", new Core.and()		);
		env.setLocal("not", new Core.not()		);
		env.setLocal("define", new Core.define()	);
		env.setLocal("if", new Core._if()		);
		env.setLocal("while", new Core._while()		);
		env.setLocal("cond", new Core.cond()			);
		env.setLocal("begin", new Core.begin()		);		
		env.setLocal("set", new Core.set()		);
		env.setLocal("setl", new Core.setlocal());
		env.setLocal("clearl",new Core.clearl());
		env.setLocal("lambda", new Core.lambda());
		env.setLocal("macro", new Core.macro()		);
		
		env.setLocal("eq",		new Base.eq()		);
		env.setLocal("lt",		new Base.lt()		);
		env.setLocal("typeof",	new Base.typeof()	);
		 
		env.setLocal("add",		new Maths.add()		);
		env.setLocal("sub",		new Maths.sub()		);
		env.setLocal("div",		new Maths.div()		);
		env.setLocal("mul",		new Maths.mul()		);
		env.setLocal("ceil",	new Maths.ceil()	);
		env.setLocal("abs",		new Maths.abs()		);
		env.setLocal("sqrt",	new Maths.sqrt()	);
		env.setLocal("floor",	new Maths.floor()	);
		env.setLocal("round",	new Maths.round()	);
		env.setLocal("sin",		new Maths.sin()		);
		env.setLocal("cos",		new Maths.cos()		);
		env.setLocal("tan",		new Maths.tan()		);
		env.setLocal("exp",		new Maths.exp()		);
		env.setLocal("log",		new Maths.log()		);
		env.setLocal("remainder", new Maths.remainder()	);		
		 
		env.setLocal("str->sym", new StringUtil.str2sym()	);
		env.setLocal("sym->str", new StringUtil.sym2str()	);
		env.setLocal("num->str", new StringUtil.num2str()	);
		env.setLocal("str->num", new StringUtil.str2num()	);
		env.setLocal("str->uni", new StringUtil.struni()	);
		env.setLocal("uni->str", new StringUtil.unistr()	);
		env.setLocal("str-len", new StringUtil.strlen()		);
		env.setLocal("str-sub", new StringUtil.strsub()		);
		env.setLocal("str-ref", new StringUtil.strref()		);
		env.setLocal("str-append", new StringUtil.strappend());
	    env.setLocal("sexp",new StringUtil.sexp());

        //base
        env.setLocal("bit-not",new Base.bit_not());
        env.setLocal("bit-and",new Base.bit_and());
        env.setLocal("bit-or",new Base.bit_or());
        env.setLocal("bit-xor",new Base.bit_xor());
        env.setLocal("bit-lshift",new Base.bit_lshift());
        env.setLocal("bit-rshift",new Base.bit_rshift());
        env.setLocal("env",new Base.env());
        env.setLocal("mk-ns" , new Base.mkns());
        env.setLocal("ns-attach-sym" , new Base.nsattachsym());
        env.setLocal("eval",new Base.eval());
        env.setLocal("read", new Base.read());
        env.setLocal("Buffer", new Base.buffer());
		
		return env;
	}
    
    public static boolean is_error(Object o){
		 // instanceof is already false for null, so the null test does not change the result.
		 return o!=null && o instanceof Error;
	 }  
    public static void main(String[] args) throws Throwable {
    	Boolean o=false;
    	System.out.println(new Error("",null).getClass()==Error.class);

		System.out.println(System.nanoTime());
		System.out.println(o.equals(Boolean.FALSE));
    	System.out.println(Number.getNumber("-1"));
    	WelteDexReader r=new WelteDexReader(new InputStreamReader(System.in));
    	Object read=r.read();
    	// Index 0 copies only the first cell and puts "String" in its car, so (a b) gives
    	// ("String" b).
    	Cell copy=Util.cow( 0 , (Cell)read , "String");
    	System.out.println(sexp(read));
    	System.out.println(sexp(copy));
    }
}
