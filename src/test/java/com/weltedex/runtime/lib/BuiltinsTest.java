package com.weltedex.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltedex.runtime.lang.Buffer;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.standard.LispInterceptor;
import com.weltedex.runtime.util.Util;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class BuiltinsTest {

	private final Env env = Util.root_env().clone();

	private Object val(String code) {
		return LispInterceptor.evalcode(code, env);
	}

	private String ev(String code) {
		return Util.sexp(val(code));
	}

	private void error(String kind, String code) {
		assertTrue(code, ev(code).startsWith("(error (quote " + kind + ")"));
	}

	@Test
	public void lists() {
		assertEquals("1", ev("(car '(1 2 3))"));
		assertEquals("#nil", ev("(cdr '(1))"));
		assertEquals("(1  . 2)", ev("(cons 1 2)"));
		assertEquals("3", ev("(length '(1 2 3))"));
		assertEquals("(1 2  . 3)", ev("(append '(1 2) 3)"));
		assertEquals("(1 2 3 4 )", ev("(append '(1 2) '(3 4))"));
		assertEquals("5", ev("(append '() 5)"));
		assertEquals("(1 2 3 )", ev("(list-append '(1 2) 3)"));
		assertEquals("(3 )", ev("(list-append nil 3)"));
		assertEquals("(1 2 )", ev("(define l '(1 2)) (append l 3) l"));
		error("Args_EX", "(car '())");
		error("Args_EX", "(cdr 5)");
		error("Args_EX", "(cons 1)");
		error("Args_EX", "(length 1)");
		error("Args_EX", "(append '(1 . 2) 3)");
	}

	@Test
	public void maths() {
		assertEquals("(3 0.3 -3 144 3.0 2.5 1 -1 4.5 )", ev("(cons (add 1 2) (cons (add 0.1 0.2) (cons (sub 5 8) (cons (mul 12 12)"
				+ " (cons (mul 1.5 2) (cons (div 10 4) (cons (remainder 7 3) (cons (remainder -7 3) (cons (abs -4.5) nil)))))))))"));
		assertEquals("(3 -3 3 -2 #t )", ev("(cons (ceil 2.3) (cons (floor -2.3) (cons (round 2.5) (cons (round -2.5)"
				+ " (cons (eq (ceil 2.3) 3) nil)))))"));
		assertEquals("(4.0 0.0 1.0 0.0 1.0 0.0 )", ev("(cons (sqrt 16) (cons (sin 0) (cons (cos 0) (cons (tan 0)"
				+ " (cons (exp 0) (cons (log 1) nil))))))"));
		error("Args_EX", "(add 1)");
		error("TypeCast_EX", "(add 1 \"a\")");
		error("Args_EX", "(sqrt -1)");
		error("Args_EX", "(log 0)");
	}

	@Test
	public void strings() {
		assertEquals("abc", ev("(str->sym \"abc\")"));
		assertEquals("\"abc\"", ev("(sym->str 'abc)"));
		assertEquals("\"12.50\"", ev("(num->str 12.50)"));
		assertEquals("43", ev("(add (str->num \"42\") 1)"));
		error("TypeCast_EX", "(str->num \"x\")");
		assertEquals("(65 \"A\" 20013 \"中\" )", ev("(cons (str->uni \"A\") (cons (uni->str 65) (cons (str->uni \"中\")"
				+ " (cons (uni->str 20013) nil))))"));
		assertEquals("5", ev("(str-len \"hello\")"));
		assertEquals("(\"el\" \"ello\" \"e\" \"foobar\" )", ev("(cons (str-sub \"hello\" 1 3) (cons (str-sub \"hello\" 1)"
				+ " (cons (str-ref \"hello\" 1) (cons (str-append \"foo\" \"bar\") nil))))"));
		assertEquals("(1 \"a\" b )", val("(sexp '(1 \"a\" b))"));
		error("TypeCast_EX", "(str-len 5)");
	}

	@Test
	public void bits() {
		assertEquals("(8 14 6 16 -4 )", ev("(cons (bit-and 12 10) (cons (bit-or 12 10) (cons (bit-xor 12 10)"
				+ " (cons (bit-lshift 1 4) (cons (bit-rshift -8 1) nil)))))"));
		// bit-not flips the low size bits and keeps the ones above
		assertEquals("(250 10 506 )", ev("(cons (bit-not 5 8) (cons (bit-not 5 4) (cons (bit-not 261 8) nil)))"));
	}

	@Test
	public void namespacesEnvAndEval() {
		assertEquals("42", ev("(define ns (mk-ns)) (ns-attach-sym ns 'x 42) (eval 'x ns)"));
		error("EnvironmentSymbol_EX", "(eval 'x)");
		error("EnvironmentSymbol_EX", "(eval 'add ns)");
		assertEquals("(#env a b )", ev("((lambda (a b) (env)) 1 2)"));
		assertEquals("7", ev("((lambda (a) (eval 'a (env))) 7)"));
		assertEquals("3", ev("(eval '(add 1 2))"));
	}

	@Test
	public void read() {
		assertEquals("3", ev("(eval (read \"(add 1 2) ignored\"))"));
		assertEquals("#nil", ev("(read \"\")"));
		error("Syntex_Ex", "(read \"(1 2\")");
	}

	@Test
	public void setSetlClearl() {
		assertEquals("5", ev("(define a 22) (set 'a 5) a"));
		error("EnvironmentSymbol_EX", "(set 'zz 5)");
		assertEquals("7", ev("(setl 'b 7) b"));
		// set reaches the outer binding, setl makes a local one
		assertEquals("(2 2 )", ev("(define c 1) ((lambda () (set 'c 2))) ((lambda () (setl 'c 3))) (cons c (cons c nil))"));
		assertEquals("2", ev("(define q 1) (define r 2) (clearl 'r)"));
		error("EnvironmentSymbol_EX", "r");
		assertEquals("1", ev("q"));
		// the first binding of a frame
		error("EnvironmentSymbol_EX", "((lambda (x y) (clearl 'x) x) 5 6)");
		assertEquals("6", ev("((lambda (x y) (clearl 'x) y) 5 6)"));
		assertEquals("#nil", ev("(clearl 'nothing-here)"));
	}

	@Test
	public void typeof() {
		assertEquals("com.weltedex.runtime.lang.Number", val("(typeof 1)"));
		assertEquals("java.lang.String", val("(typeof \"s\")"));
		assertEquals("com.weltedex.runtime.lang.Cell", val("(typeof '(1))"));
	}

	@Test
	public void bufferTakesTheWholeArgumentList() throws Exception {
		Object b = val("(Buffer 1 2 3)");
		assertTrue(b instanceof Buffer);
		Field f = Buffer.class.getDeclaredField("buf");
		f.setAccessible(true);
		assertEquals(3, ((List<?>) f.get(b)).size());
		assertEquals(" #lispbuffer ", ev("(Buffer)"));
	}
}
