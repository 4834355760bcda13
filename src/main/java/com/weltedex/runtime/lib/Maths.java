/*
 * Arithmetic and numeric functions for the interpreter, each a LambdaFunction whose apply passes
 * the evaluated argument list and env to ProxyCall.call, naming its pc method, which takes one or
 * two Numbers followed by the Env. The basic operations use Number's own methods, ceil and floor
 * go through BigDecimal, and round and the functions after it go through double. real is the
 * shared exit for the double results: it turns a NaN or infinite result into an Args_EX error
 * value instead of a Number.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/*
 * 数学函数：参数个数固定（与 cons、lt 一样不是可变参数），结果都是 Number
 * */

public class Maths {

  /**
   * NaN and infinities have no Number form, so they come back as an Args_EX error value.
   */
  static Object real(String name, double d) {
    // Both tests are needed because isInfinite is false for NaN; for example Math.log(0) is
    // negative infinity and Math.sqrt(-1) is NaN, and each comes back as an error with a message
    // such as "log result not a number".
    return (Double.isNaN(d) || Double.isInfinite(d)) ?
        Util.new_error(Error.ERROR.Args_EX, name + " result not a number") : Number.getNumber(d);
  }

  /*
   * (add 1 2)=> 3
   * */
  public static class add extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      // Every apply in this file has this same form; only the pc signature below differs.
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Number b, Env e) {
      return a.add(b);
    }
  }

  public static class sub extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Number b, Env e) {
      return a.subtract(b);
    }
  }

  public static class mul extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Number b, Env e) {
      return a.multiply(b);
    }
  }

  /*
   * (div 10 4)=> 2.5
   * 除不尽（如 (div 1 3)）或除数为 0 时 Number.divide 抛出 ArithmeticException
   * */
  public static class div extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Number b, Env e) {
      return a.divide(b);
    }
  }

  /*
   * (remainder -7 3)=> -1, the sign follows the dividend
   * */
  public static class remainder extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Number b, Env e) {
      return a.remainder(b);
    }
  }

  public static class abs extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      return a.abs();
    }
  }

  /*
   * (ceil 2.3)=> 3, an integral Number, so (eq (ceil 2.3) 3) is #t
   * */
  public static class ceil extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // Rounds on the number's text rather than a double, so no binary rounding error enters:
      // "2.3" becomes BigDecimal 2.3, and scale 0 with CEILING gives 3.
      return Number.getNumber(new BigDecimal(a.getName()).setScale(0, RoundingMode.CEILING));
    }
  }

  /*
   * (floor -2.3)=> -3
   * */
  public static class floor extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // Like ceil but toward negative infinity: -2.3 gives -3, not the -2 that truncation would
      // give.
      return Number.getNumber(new BigDecimal(a.getName()).setScale(0, RoundingMode.FLOOR));
    }
  }

  /*
   * (round 2.5)=> 3, (round -2.5)=> -2: halves go up, as Math.round does
   * */
  public static class round extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // Math.round adds 0.5 and floors, returning a long: 2.5 becomes 3.0 and so 3, while -2.5
      // becomes -2.0 and so -2. The value passes through double first, so digits beyond double
      // precision are lost.
      return Number.getNumber(Math.round(a.doubleValue()));
    }
  }

  /*
   * (sqrt 16)=> 4.0, (sqrt -1)=> Args_EX error
   * */
  public static class sqrt extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // A negative argument makes Math.sqrt return NaN, which real turns into the error; a perfect
      // square still yields a double, so 16 gives 4.0.
      return real("sqrt", Math.sqrt(a.doubleValue()));
    }
  }

  /*
   * sin cos tan take radians
   * */
  public static class sin extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      return real("sin", Math.sin(a.doubleValue()));
    }
  }

  public static class cos extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      return real("cos", Math.cos(a.doubleValue()));
    }
  }

  public static class tan extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // Near odd multiples of pi/2, Math.tan returns a very large finite value rather than
      // infinity, so real passes it through as a Number.
      return real("tan", Math.tan(a.doubleValue()));
    }
  }

  /*
   * (exp 0)=> 1.0, e to the power of the argument
   * */
  public static class exp extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // Large arguments overflow: Math.exp(710) is infinite and becomes an Args_EX error.
      return real("exp", Math.exp(a.doubleValue()));
    }
  }

  /*
   * (log 1)=> 0.0, the natural logarithm
   * */
  public static class log extends LambdaFunction {
    @Override
    public Object apply(Env env, Cell c) {
      return ProxyCall.call(this, "pc", c, env);
    }

    public Object pc(Number a, Env e) {
      // Zero gives negative infinity and a negative argument gives NaN, and real turns both into
      // errors.
      return real("log", Math.log(a.doubleValue()));
    }
  }
}
