/*
 * Special forms and closures of the language. The LambdaMacro classes evaluate their argument
 * forms themselves through LispEval, which gives if, cond, and and or their short-circuiting. A
 * value counts as false only when it is the Boolean.FALSE instance; nil and every other value
 * count as true. lambda and define build procedure objects that keep their (params body...) code
 * with the Env they were made in. procedure.apply binds arguments in a child Env of that one, and
 * macro turns a procedure into an mprocedure.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.standard.LambdaMacro;
import com.weltedex.runtime.standard.LispEval;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

/*核心的lib函数与宏*/

public class Core {

  /*
   *  lib begin (i.e. macro)
   *  (begin a 1 2 3 4) => 4
   * */

  public static class begin extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      // Runs every form in order; as the example shows, the last one's value is the result.
      return LispEval.run_function_body(env, c, true);
    }
  }

  /*
   *  lib if (i.e. macro)
   *  (if 1 0)=> 0
   *  (if 1 0 2)=> 0
   */
  public static class _if extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "_if", c, env);
    }

    public Object _if(Object test, Object t, Env env) {
      Object e = LispEval.lisp_eval(env, test);

      // An Error from the test is returned at once; otherwise Boolean.FALSE picks the missing else
      // branch, which yields null.
      if (!Util.is_error(e))
        e = (e == (Boolean) false) ? null : LispEval.defer_eval(env, t);

      return e;
    }

    public Object _if(Object test, Object t, Object f, Env env) {
      Object e = LispEval.lisp_eval(env, test);

      if (!Util.is_error(e))
        e = (e == (Boolean) false) ? LispEval.defer_eval(env, f) : LispEval.defer_eval(env, t);

      return e;
    }
  }

  /*
   * lib quote (i.e. macro) 仅仅返回表达式本身
   * */
  public static class quote extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      return quote(c);
    }


    public Object quote(Cell c) {
      // Exactly one form is allowed, and an Error object as that form is reported as a quote
      // error.
      return (Util.length(c) != 1 || c == null || (Util.car(c) instanceof Error)) ?
          Util.new_error(Error.ERROR.Args_EX, "quote error") : Util.car(c);
    }
  }


  /*
   * lib set (i.e. function)
   * */

  public static class set extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "sl", c, env);
    }

    public Object sl(Symbol s, Object o, Env env) {
      // Goes through Env.set, whereas setlocal and define bind with setLocal.
      return env.set(s, o);
    }
  }

  /*
   * lib setlocal (i.e. function)
   * */

  public static class setlocal extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "sl", c, env);
    }

    public static Object sl(Symbol s, Object o, Env env) {
      return env.setLocal(s, o);
    }
  }

  /*
   * lib clearl (i.e. function)
   * (clearl key-id)
   * */

  public static class clearl extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    /**
     * env.cdr holds the bindings as a list of (symbol . value) pairs; the matching pair is
     * unlinked from its predecessor, or from env.cdr when it is the first.
     */
    public static Object pc(Symbol s, Env env) {

      Object result = null;

      // previous starts equal to cell, which is how a match on the first binding is told apart
      // below.
      Cell previous = (Cell) env.cdr;

      Cell cell = (Cell) env.cdr;

      while (cell != null) {

        // Bindings are matched through their symbol's equals; only the first matching pair is
        // removed.
        if (!Util.car((Cell) Util.car(cell)).equals(s)) {
          previous = cell;
          // Reaching the last binding without a match ends the walk with result null; removing a
          // binding whose value is nil also returns null.
          if (Util.cdr(cell) == null) break;
          cell = (Cell) Util.cdr(cell);
        } else {
          synchronized (previous) {
            result = Util.cdr((Cell) Util.car(cell));
            if (previous == cell) env.cdr = Util.cdr(cell); // the first binding: the frame itself
            else previous.cdr = Util.cdr(cell);
          }
          break;
        }
      }
      return result;
    }
  }

  /*
   * lib define (i.e. macro)
   * 简单的define 可以 (define a 22)
   * 简化的define 可以支持 (define (square x) x)类型的定义
   * */

  public static class define extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    /**
     * The value form is evaluated first and bound in the current frame, so (define a 22) binds a
     * to 22.
     */
    public Object pc(Symbol s, Object o, Env e) {
      return setlocal.sl(s, LispEval.lisp_eval(e, o), e);
    }

    public Object pc(Cell s, Object o, Env e) {
      // For (define (square x) (* x x)), s is (square x), closurecode becomes ((x) (* x x)), and
      // square is bound to the new procedure.
      procedure p = new procedure();
      p.closureenv = e;
      p.closurecode = Util.cons(Util.cdr(s), Util.cons(o, null));
      return setlocal.sl((Symbol) Util.car(s), p, e);
    }
  }

  /*
   * lib cond (i.e. macro)
   */
  public static class cond extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      for (Cell clause = c; clause != null; clause = (Cell) Util.cdr(clause)) {

        Object test = Util.car((Cell) Util.car(clause));

        // The symbol else is matched without evaluation, and its body runs.
        if (test instanceof Symbol && test.equals(Symbol.getSymbol("else")))
          return LispEval.run_function_body(env, Util.cdr((Cell) Util.car(clause)), true);

        Object e = LispEval.lisp_eval(env, test);

        if (Util.is_error(e)) return e;

        if (e != (Boolean) false)
          return LispEval.run_function_body(env, Util.cdr((Cell) Util.car(clause)), true);
      }
      // With no clause matched, cond gives nil.
      return null;
    }
  }

  /*
   * lib while (i.e. function)
   * */

  public static class _while extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "_while", c, env);
    }

    public Object _while(Object test, Object code, Env env) {
      Object ret = null;
      do {
        // The test is evaluated again before every pass; an Error ends the loop and is returned.
        Object e = LispEval.lisp_eval(env, test);

        if (e instanceof Error) return e;
        if (e == (Boolean) false)
          break;

        ret = LispEval.lisp_eval(env, code);

      } while (true);
      // The value of the last pass of code, or null if the test was false at the start.
      return ret;
    }
  }

  /*
   * lib lambda (i.e. macro)
   * （lambda  arg code ）=>procedure instance
   * */
  public static class lambda extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      if (Util.length(c) <= 0)
        return Util.new_error(Error.ERROR.Args_EX, "lambda args error");
      procedure p = new procedure();
      p.closurecode = c;
      // Capturing the defining env lets the body see the variables visible where the lambda was
      // written.
      p.closureenv = env;
      return p;
    }
  }

  /*
   * lib macro (i.e. fn)
   * 将一个closure对象转换为一个macro对象
   * */
  public static class macro extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public static Object pc(procedure p, Env env) {
      mprocedure m = new mprocedure();
      m.closurecode = p.closurecode;
      m.closureenv = p.closureenv;
      return m;
    }

    public static Object pc(LambdaFunction p, Env env) {
      // A procedure becomes an mprocedure sharing its code and env; any other function is wrapped
      // in a LambdaMacro that forwards apply to it.
      return (p instanceof procedure) ?
          pc((procedure) p, env) :
          new LambdaMacro() {
            @Override
            public Object apply(Env env, Cell c) {
              return p.apply(env, c);
            }
          };
    }
  }

  /*
   * lib procedure and macro proc
   * */

  public static class procedure extends LambdaFunction {
    /**
     * Each call frame is made as a child of this env.
     */
    public Env closureenv;
    /**
     * Holds (params body...), as built by lambda or define.
     */
    public Object closurecode;

    public procedure() {
    }

    @Override
    public Object apply(Env env, Cell c) {

      // A fresh frame per call keeps the arguments of separate calls, recursive ones included,
      // apart.
      Env newenv = new Env(closureenv);//environment must extend from this function environment

      Object params = Util.car((Cell) closurecode);
      Object args = c;//transient args

      do {
        // Once params run out the loop stops, so extra arguments are left unbound.
        if ((params == null)) break;
        // A symbol here takes all remaining arguments as a list; params (a . rest) with args (1 2
        // 3) binds a to 1, then rest to (2 3).
        if (params instanceof Symbol) {
          newenv.setLocal((Symbol) params, args);
          break;
        } else {
          Object sym = Util.car((Cell) params);

          if (!(sym instanceof Symbol))
            return Util.new_error(Error.ERROR.Args_EX, "lambda proc args error");

          newenv.setLocal((Symbol) sym, Util.car((Cell) args));

          params = Util.cdr((Cell) params);

          // Running out of args is caught one step late: params (a b) with args (1) binds a, sets
          // args to null, then returns this error while handling b.
          if ((args == null) || (!(args instanceof Cell)) ||
              (c == null) || (!(c instanceof Cell))) {// this means args not macth one
            return Util.new_error(Error.ERROR.Args_EX, "lambda proc args length error");
          }
          args = Util.cdr((Cell) args);

        }
      } while (true);
      // The body forms are run in the new frame the same way begin runs its forms.
      return LispEval.run_function_body(newenv, Util.cdr((Cell) closurecode), true);

    }
  }

  public static class mprocedure extends LambdaMacro {
    public Env closureenv;
    public Object closurecode;

    public mprocedure() {
    }

    @Override
    public Object apply(Env env, Cell c) {
      Env newenv = new Env();
      newenv.car = closureenv;//environment must extend from this function environment

      Object params = Util.car((Cell) closurecode);
      Object args = c;//transient args

      while (params != null) {
        if (params instanceof Symbol) {
          newenv.setLocal((Symbol) params, args);
          break;
        }
        Object sym = Util.car((Cell) params);
        if (sym instanceof Symbol) {
          newenv.setLocal((Symbol) sym, Util.car((Cell) args));
          params = Util.cdr((Cell) params);
          if ((args == null) || (!(args instanceof Cell))) {// this means args not macth one
            return Util.new_error(Error.ERROR.Args_EX, "lambda proc args length error");
          }
          args = Util.cdr((Cell) args);
        }
        else {
          return Util.new_error(Error.ERROR.Args_EX, "lambda proc args error");
        }
      }
      // Parameters bind as in procedure.apply, but the body runs with false where procedure passes
      // true.
      return LispEval.run_function_body(newenv, Util.cdr((Cell) closurecode), false);
    }
  }


  /*
   * lib and (i.e. macro)
   * */
  public static class and extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {
      Object ret = null;

      for (Cell arg = c; arg != null; arg = (Cell) Util.cdr(arg)) {

        ret = LispEval.lisp_eval(env, Util.car(arg));

        // Stops at the first Boolean.FALSE; otherwise the last value is the result, and (and) with
        // no arguments gives null.
        if (ret == (Boolean) false) break;

        // A dotted argument list gives a Syntex_Ex error once its last proper element has been
        // evaluated.
        if ((arg.cdr != null) && !(arg.cdr instanceof Cell)) {
          ret = Util.new_error(Error.ERROR.Syntex_Ex, " args not list ");
          break;
        }
      }
      return ret;
    }
  }

  /*
   * lib or (i.e. macro)
   * */
  public static class or extends LambdaMacro {
    @Override
    public Object apply(Env env, Cell c) {

      Object ret = null;

      for (Cell arg = c; arg != null; arg = (Cell) Util.cdr(arg)) {

        ret = LispEval.lisp_eval(env, Util.car(arg));

        // Stops at the first value that is not Boolean.FALSE; if all are false, that last false is
        // returned.
        if (ret != (Boolean) false) break;

        if ((arg.cdr != null) && !(arg.cdr instanceof Cell)) {
          ret = Util.new_error(Error.ERROR.Syntex_Ex, " args not list ");
          break;
        }
      }
      return ret;
    }
  }

  public static class not extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "not", c, env);
    }

    public Object not(Object test, Env e) {
      // Only Boolean.FALSE gives true, so (not nil) is false.
      return (test == (Boolean) false) ? true : false;
    }
  }
}
