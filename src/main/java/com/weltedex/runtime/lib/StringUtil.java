/*
 * String functions for the interpreter. Each class's apply hands the argument list and env to
 * ProxyCall.call, naming pc, and the typed pc methods convert between strings, symbols and Numbers
 * or slice and join strings. str->num turns unparsable text into a TypeCast_EX error value instead
 * of throwing.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

/*
 * 字符串函数：字符串就是 java.lang.String，没有字符类型，单个字符用长度为 1 的字符串表示
 * */

public class StringUtil {

  /*
   * (str->sym "abc")=> abc
   * */
  public static class str2sym extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String s, Env e) {
      return Symbol.getSymbol(s);
    }
  }

  public static class sym2str extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Symbol s, Env e) {
      return s.getName();
    }
  }

  /*
   * (num->str 12.50)=> "12.50", the number's text as it was read
   * */
  public static class num2str extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n, Env e) {
      return n.getName();
    }
  }

  /*
   * (str->num "42")=> 42, a string that is no number gives a TypeCast_EX error
   * */
  public static class str2num extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String s, Env e) {
      try {
        return Number.getNumber(s);
      } catch (NumberFormatException nfe) {
        // Catching the exception makes bad text an error value: for example "4x" gives TypeCast_EX
        // with the message "str->num:4x".
        return Util.new_error(Error.ERROR.TypeCast_EX, "str->num:" + s);
      }
    }
  }

  /*
   * (str->uni "A")=> 65, the code point of the first character
   * */
  public static class struni extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String s, Env e) {
      // codePointAt joins a surrogate pair into one code point, so a character above 0xFFFF gives
      // its full value; on an empty string it throws IndexOutOfBoundsException.
      return Number.getNumber(s.codePointAt(0));
    }
  }

  /*
   * (uni->str 65)=> "A"
   * */
  public static class unistr extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number n, Env e) {
      // For a code point above 0xFFFF, Character.toChars gives two chars, so the result has length
      // 2; a value outside 0 to 0x10FFFF throws IllegalArgumentException.
      return new String(Character.toChars(n.intValue()));
    }
  }

  public static class strlen extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String s, Env e) {
      // length counts UTF-16 units, so a character above 0xFFFF counts as 2.
      return Number.getNumber(s.length());
    }
  }

  /*
   * (str-sub "hello" 1 3)=> "el"   (str-sub "hello" 1)=> "ello"
   * */
  public static class strsub extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String s, Number b, Env e) {
      // The two pc overloads match the one-index and two-index forms shown above.
      return s.substring(b.intValue());
    }

    public Object pc(String s, Number b, Number end, Env e) {
      // begin is inclusive and end is exclusive: "hello" 1 3 keeps indexes 1 and 2, giving "el";
      // an end below begin or past the length throws IndexOutOfBoundsException.
      return s.substring(b.intValue(), end.intValue());
    }
  }

  /*
   * (str-ref "hello" 1)=> "e"
   * */
  public static class strref extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String s, Number i, Env e) {
      // charAt yields one UTF-16 unit, which String.valueOf wraps into a length-1 string; an index
      // at or past the length throws.
      return String.valueOf(s.charAt(i.intValue()));
    }
  }

  public static class strappend extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(String a, String b, Env e) {
      // Takes exactly two strings, so joining more takes nested calls.
      return a + b;
    }
  }

  /*
   * (sexp '(1 "a" b))=> "(1 \"a\" b )", the printed form as a string
   * */
  public static class sexp extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Object o, Env e) {
      // Util.sexp is the same printer that Pair.toString uses.
      return Util.sexp(o);
    }
  }
}
