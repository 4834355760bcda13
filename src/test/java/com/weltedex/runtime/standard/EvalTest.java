package com.weltedex.runtime.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.util.Util;

import java.io.StringReader;

import org.junit.Test;

public class EvalTest {

	private final Env env = Util.root_env().clone();

	private String ev(String code) {
		return Util.sexp(LispInterceptor.evalcode(code, env));
	}

	private Object run(String form, int seconds) throws Exception {
		return LispInterceptor.interceptor(new WelteDexReader(new StringReader(form)).read(), env, seconds);
	}

	@Test
	public void evalcodeDefinesAndCallsAFunction() {
		assertEquals(Number.getNumber("144"), LispInterceptor.evalcode("(define (sq x) (mul x x)) (sq 12)", env));
	}

	@Test
	public void lambdasCloseOverTheirEnvironment() {
		assertEquals("15", ev("(define make-adder (lambda (n) (lambda (x) (add x n)))) ((make-adder 10) 5)"));
		assertEquals("(2 3 )", ev("((lambda (x . rest) rest) 1 2 3)"));
		assertEquals("(1 2 )", ev("((lambda args args) 1 2)"));
		assertEquals("3", ev("(define (counter) (begin (define n 0) (lambda () (setl 'n 1) (set 'n (add n 2)) n))) ((counter))"));
		assertEquals("7", ev("((lambda (x y) (add x y)) 3 4)"));
		// the definition's own frame is not the caller's
		assertEquals("1", ev("(define x 1) ((lambda (x) x) 2) x"));
		assertTrue(ev("((lambda (x y) x) 1)").contains("args length error"));
	}

	@Test
	public void conditionalsTreatOnlyFalseAsFalse() {
		assertEquals("(2 1 #nil 1 )", ev("(cons (if #f 1 2) (cons (if nil 1 2) (cons (if #f 1) (cons (if 0 1) nil))))"));
		assertEquals("b", ev("(cond ((lt 2 1) 'a) ((eq 1 1) 'b) (else 'c))"));
		assertEquals("c", ev("(cond (#f 'a) (else 'c))"));
		assertEquals("#nil", ev("(cond (#f 'a))"));
		assertEquals("(3 #f 2 #f #t #f )", ev("(cons (and 1 2 3) (cons (and 1 #f 3) (cons (or #f 2) (cons (or #f #f) "
				+ "(cons (not #f) (cons (not nil) nil))))))"));
		assertTrue(ev("(if undefined-x 1 2)").contains("find not symbol:undefined-x"));
	}

	@Test
	public void whileRunsQuotedFormsUntilFalse() {
		assertEquals("15", ev("(define i 0) (define s 0) "
				+ "(while '(lt i 5) '(begin (setl 'i (add i 1)) (setl 's (add s i)))) s"));
		assertEquals("#nil", ev("(while #f 1)"));
	}

	@Test
	public void tailRecursionRunsInConstantStack() throws Exception {
		ev("(define (f n acc) (if (lt n 1) acc (f (sub n 1) (add acc n))))");
		assertEquals(Number.getNumber("5000050000"), run("(f 100000 0)", 120));
		ev("(define (g n) (cond ((lt n 1) 'done) (else (begin 0 (g (sub n 1))))))");
		assertEquals("done", Util.sexp(run("(g 100000)", 120)));
	}

	@Test
	public void runawayLoopIsStoppedByTimeoutAndTheWorkerRecovers() throws Exception {
		assertEquals("code execute timeout:null", run("(while #t 1)", 1));
		assertEquals(Number.getNumber("3"), run("(add 1 2)", 30));
	}

	@Test
	public void errorsAreValuesAndExceptionsComeBackAsResults() throws Exception {
		assertTrue(ev("undefined-sym").contains("find not symbol:undefined-sym"));
		assertTrue(ev("(1 2 3)").contains("Invalid function call 1"));
		assertEquals("(nil 1 2 )", ev("(nil 1 2)"));
		assertTrue(run("(add (car '()) 1)", 30) instanceof Error);
		assertTrue(run("(div 1 3)", 30) instanceof ArithmeticException);
		assertEquals("1", ev("1 ) 1"));
	}
}
