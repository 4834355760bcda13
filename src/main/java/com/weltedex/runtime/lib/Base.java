/*
 * Built-in library functions, each a nested LambdaFunction whose apply either passes the argument
 * cell and the caller's env to ProxyCall.call with a method name, or works on the cell itself.
 * They report a value's Java class, print arguments, make namespaces and bind symbols into them,
 * compare values, read source text and evaluate forms in a chosen Env, do bitwise work on long
 * values, and build Buffer objects. Failures are mostly returned as Error values built by
 * Util.new_error rather than thrown.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Buffer;
import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.standard.WelteDexReader;
import com.weltedex.runtime.standard.LispEval;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;

/*
 * 本文件中的这些lib函数将做为基础函数包含在lambdatm的库基础中
 * */

public class Base {

  /*
   * lib typeof
   * */
  public static class typeof extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Object o, Env e) {
      // The result is the Java class name as a String, so it reflects how the runtime represents
      // the value, not a Lisp-level type symbol.
      return o.getClass().getName();
    }
  }

  /*
   * lib debugprint
   * */
  public static class debugprint extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      // Prints the whole argument list as one s-expression and returns that list, not its first
      // element.
      System.out.println(Util.sexp(c));
      return c;
    }
  }

  /*
   * lib mkns
   * mkns namespace
   * */
  public static class mkns extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Env e) {
      // Built with the no-argument constructor, unlike new Env(closureenv) in Core.procedure, so
      // nothing here links it to the caller's env.
      return new Env();
    }
  }

  /*
   * lib env
   * (env) gives the caller's environment, e.g. to pass to eval
   * */
  public static class env extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Env e) {
      return e;
    }
  }

  /*
   * lib lt
   * */

  public static class lt extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "lt", c, env);
    }

    public Object lt(Number left, Number right, Env e) {
      // Only a comp result of exactly -1 gives true; 0, 1 or any other value gives false.
      return left.comp(right) == -1 ? true : false;
    }
  }

  /*
   * lib eq
   * */
  public static class eq extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "eq", c, env);
    }

    public Object eq(Object left, Object right, Env e) {
      // An Error on either side is returned instead of compared, so errors pass on through eq; the
      // left side is checked first and wins when both are errors.
      if (left instanceof Error) return left;
      if (right instanceof Error) return right;
      // A null left side compares by identity, so (eq nil nil) is true and nil against any other
      // value is false.
      return (left == null) ? (left == right) : left.equals(right);
    }
  }

  /*
   * lib nsattachsym
   * */
  public static class nsattachsym extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Env ns, Symbol s, Object o, Env e) {
      return ns.setLocal(s, o);
    }
  }

  /*
   * lib eval
   * */
  public static class eval extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Object o, Env env) {
      return LispEval.lisp_eval(env, o);
    }

    /**
     * With a namespace argument the form is evaluated in ns, and the caller's env goes unused.
     */
    public Object pc(Object o, Env ns, Env env) {
      return LispEval.lisp_eval(ns, o);
    }
  }

  /* lib: read
   *
   * */
  public static class read extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public static Object pc(String code, Env e) {
      // Only the first form in the string is read; any text after it is ignored.
      WelteDexReader reader = new WelteDexReader(new StringReader(code));
      Object read = null;
      try {
        read = reader.read();
      } catch (WelteDexReader.SyntaxEx syntaxEx) {
        read = Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Syntex_Ex, syntaxEx.getMessage());
      } catch (EOFException eof) {

      } catch (IOException ex) {
        read = Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Syntex_Ex, ex.getMessage());
      }
      // Reaching end of input leaves read as null, so the result is nil; syntax and I/O failures
      // come back as Syntex_Ex Error values.
      return read;
    }
  }

  /* bit/and and or xor not
   */

  public static class bit_and extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n1, Number n2, Env env) {
      // Both operands are widened to long, so results use 64-bit two's complement; (bit_and 12 10)
      // gives 8, and likewise or gives 14 and xor gives 6.
      return Number.getNumber(n1.longValue() & n2.longValue());
    }
  }

  public static class bit_or extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n1, Number n2, Env env) {
      return Number.getNumber(n1.longValue() | n2.longValue());
    }
  }

  public static class bit_xor extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n1, Number n2, Env env) {
      return Number.getNumber(n1.longValue() ^ n2.longValue());
    }
  }

  public static class bit_not extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n1, Number n2, Env env) {
      // The second argument is a bit width: only the low size bits of the first are inverted and
      // the higher bits are kept.
      int size = n2.intValue();
      int num = n1.intValue();
      // Shifting left by 64 - size moves the low size bits to the top before inverting; num 13
      // (1101) with size 3 puts 101 there, which becomes 010.
      long t = ~((long) num << (64 - size));
      // The unsigned shift brings the inverted bits down (010 = 2), and num >> size << size keeps
      // the high bits (8), so 13 with width 3 gives 10.
      t = (t >>> (64 - size)) + ((long) num >> size << size);
      return Number.getNumber(t);
    }
  }

  public static class bit_lshift extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n1, Number n2, Env env) {
      // Java uses only the low six bits of a long shift count, so a count of 64 shifts by 0.
      return Number.getNumber(n1.longValue() << n2.longValue());
    }
  }

  public static class bit_rshift extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n1, Number n2, Env env) {
      // This is an arithmetic shift that copies the sign bit in, so (bit_rshift -8 1) gives -4.
      return Number.getNumber(n1.longValue() >> n2.longValue());
    }
  }
  /* buffer
   * buffer是内置的数据类型，由参数列表构造
   * Buffer 0 17 546
   * */

  public static class buffer extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      // Calls pc directly instead of through ProxyCall, so any number of elements is accepted.
      return pc(c, env);
    }

    /**
     * The whole argument list arrives as one Cell, so (Buffer 0 17 546) gives a three-element
     * buffer.
     */
    public Object pc(Cell ls, Env e) {
      Buffer buffer = new Buffer();
      buffer.setBuffer(Util.tolist(ls));
      return buffer;
    }
  }
}
