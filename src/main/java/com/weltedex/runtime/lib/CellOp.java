/*
 * List primitives over Cell pairs, each given its whole argument list as one Cell. length, car and
 * cdr take exactly one argument that must be a non-null Cell, and return an Args_EX Error
 * otherwise. append and listappend copy the cells of the first list, leaving it unchanged, then
 * hang the second argument on the copy as its tail or as a new last element. setcar and setcdr
 * change a cell in place and return it.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

/*基础的lisp的car cons cdr length等一些基本函数都是在此处定义*/



public class CellOp {

  /*
   * lib length (i.e. function)
   * (length (cons 1 2))=> 2
   * (length (cons 1 nil))=> 1
   * (length (cons nil nil))=> 1
   * (length (cons exp ex))=> exp
   * cell on car is maybe error
   * */
  public static class length extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return length(c);
    }

    public Object length(Cell c) {
      // Every call also writes the argument list to standard output.
      System.out.println(Util.sexp(c));

      // c is the argument list, so (length '(1 2 3)) sees c = ((1 2 3)) and counts 3; an empty
      // list arrives as a null car and gives an error.
      return (Util.length(c) != 1 || c.car == null || !(c.car instanceof Cell)) ?
          Util.new_error(Error.ERROR.Args_EX, "length error") :
          Number.getNumber(Util.length((Cell) c.car));
    }
  }

  /*lib car (i.e. function)
   * (car (cons 1 2))=> 1
   * (car (cons '() 2))=>'()
   * (car '())=> error
   * */
  public static class car extends LambdaFunction {

    public static Object car(Cell c) {
      // Only a Cell argument passes, so (car '()) returns an Error rather than nil; cdr below
      // checks the same way.
      return (Util.length(c) != 1 || c.car == null || !(c.car instanceof Cell)) ?
          Util.new_error(Error.ERROR.Args_EX, "car error") :
          Util.car((Cell) c.car);

    }

    @Override
    public Object apply(Env env, Cell c) {
      return car(c);
    }
  }

  /*lib cdr (i.e. function)
   * (cdr (cons 1 2))=>2 ok
   * (cdr (cons '() 2))=>2 ok
   * (cdr '())=>error 非法参数值
   * */
  public static class cdr extends LambdaFunction {

    public static Object cdr(Cell c) {
      return (Util.length(c) != 1 || c.car == null || !(c.car instanceof Cell)) ?
          Util.new_error(Error.ERROR.Args_EX, "cdr error") :
          Util.cdr((Cell) c.car);
    }

    @Override
    public Object apply(Env env, Cell c) {
      return cdr(c);
    }
  }

  /*lib cons (i.e. function)
   * cons基础函数不能同lisp一样写多个参数
   * */
  public static class cons extends LambdaFunction {

    public Object cons(Cell l) {
      // (cons 1 2) gets l = (1 2), takes 1 and the car of (2), and builds (1 . 2).
      return (Util.length(l) == 2) ? Util.cons(Util.car(l), Util.car((Cell) Util.cdr(l))) :
          Util.new_error(Error.ERROR.Args_EX, "length error");
    }

    @Override
    public Object apply(Env env, Cell c) {
      return cons(c);
    }
  }

  /*
   * lib append (i.e. function)
   * (append '(1 2) 3)=> (1 2 . 3)
   * (append '(1) '(2))=>(1 . (2))
   * (apend '() exp) => ok
   * (apend exp exp) => exp 可以直接返回该对象。
   * */
  public static class append extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public static Object pc(Cell a, Object b, Env env) {
      // A nil first list returns b itself, shared and not copied.
      if (a == null) return b;

      Cell rootcarlist = null;

      Cell currentcell = new Cell();

      // Each pass copies one car into a fresh cell; '(1 2) with b = 3 copies 1, then 2, stops at
      // the null source cdr, and the tail becomes 3, giving (1 2 . 3).
      do {
        if (a != null)
          currentcell.car = a.car;
        if (rootcarlist == null) rootcarlist = currentcell;
        if (a.cdr == null) break;

        // A dotted source list such as (1 . 2) yields an error instead of a copy.
        if (a.cdr != null && !(a.cdr instanceof Cell))
          return Util.new_error(Error.ERROR.Args_EX, "append not list error");

        a = (Cell) Util.cdr(a);

        currentcell.cdr = new Cell();
        currentcell = (Cell) (currentcell.cdr);

      } while (true);

      // b is linked in without copying, so the result shares its cells with b.
      currentcell.cdr = b;

      return rootcarlist;
    }
  }

  /*lib listappend (i.e. function)
   * listappend
   * 将原来的链表进行赋值，然后将对象作为单个元素增加到链表尾部
   * (listappend '(1 2) 3 )=> (1 2 3)
   * */
  public static class listappend extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public static Object pc(Cell a, Object b, Env env) {
      // An empty list gives a one-element list holding b.
      if (a == null) return Util.cons(b, null);

      Cell rootcarlist = null;

      Cell currentcell = new Cell();

      do {
        if (a != null)
          currentcell.car = a.car;
        if (rootcarlist == null) rootcarlist = currentcell;
        if (a.cdr == null) break;

        if (a.cdr != null && !(a.cdr instanceof Cell))
          return Util.new_error(Error.ERROR.Args_EX, "append not list error");

        a = (Cell) Util.cdr(a);

        currentcell.cdr = new Cell();
        currentcell = (Cell) (currentcell.cdr);

      } while (true);

      // b is wrapped in a new cell, not spliced, so (listappend '(1) '(2)) gives (1 (2)).
      currentcell.cdr = Util.cons(b, null);

      return rootcarlist;
    }
  }

  /*
   * lib setcar (i.e. function)
   * */
  public static class setcar extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public static Object pc(Cell c, Object o, Env env) {
      // The cell itself changes, so every list sharing this cell sees the new car; setcdr below
      // likewise alters the rest of any list that shares it.
      c.car = o;
      return c;
    }
  }

  /*
   * lib setcdr (i.e. function)
   * */
  public static class setcdr extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public static Object pc(Cell c, Object o, Env env) {
      c.cdr = o;
      return c;
    }
  }

}
