package com.weltedex.runtime.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReaderTest {

	private static List<String> readAll(String code) throws Exception {
		WelteDexReader r = new WelteDexReader(new StringReader(code));
		List<String> l = new ArrayList<>();
		try {
			for (;;) l.add(Util.sexp(r.read()));
		} catch (EOFException end) {
			return l;
		}
	}

	private static List<String> sexps(List<?> values) {
		List<String> l = new ArrayList<>();
		for (Object o : values) l.add(Util.sexp(o));
		return l;
	}

	@Test
	public void readerReadsListsPairsStringsNumbersBooleansAndQuote() throws Exception {
		List<String> l = readAll("(a 'b . c) (1 ; comment\n \"s\\\"x\\\\y\" -3 2.50 +7 #t #f) () 'x `(a ,b ,@c) - abc");
		assertEquals("(a (quote b )  . c)", l.get(0));
		assertEquals("(1 \"s\\\"x\\\\y\" -3 2.50 +7 #t #f )", l.get(1));
		assertEquals("#nil", l.get(2));
		assertEquals("(quote x )", l.get(3));
		assertEquals("(quasiquote (a (unquote b ) (unquote-splicing c ) ) )", l.get(4));
		assertEquals(7, l.size());

		WelteDexReader r = new WelteDexReader(new StringReader("(x \"a\\tb\" 12 -)"));
		Cell c = (Cell) r.read();
		assertTrue(c.car instanceof Symbol);
		assertEquals("a\tb", ((Cell) c.cdr).car);
		assertEquals(Number.getNumber("12"), ((Cell) ((Cell) c.cdr).cdr).car);
		assertEquals(Symbol.getSymbol("-"), ((Cell) ((Cell) ((Cell) c.cdr).cdr).cdr).car);
	}

	@Test
	public void readerReportsUnclosedListStrayParenAndEnd() throws Exception {
		for (String bad : new String[] { "(a b", ")", "1.2.3" }) {
			try {
				new WelteDexReader(new StringReader(bad)).read();
				fail(bad);
			} catch (WelteDexReader.SyntaxEx expected) {
			}
		}
		try {
			new WelteDexReader(new StringReader("  ; only a comment")).read();
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void stateReaderReadsValuesAcrossChunks() {
		WelteDexStateReader r = new WelteDexStateReader();
		assertEquals("[(add 1 \"s\\\"t\n\" (#t #f #nil ) ), 42, 2.5, foo]",
				sexps(WelteDexStateReader.parserString(r, "(add 1 \"s\\\"t\\n\" (#t #f nil)) 42 2.5 foo ")).toString());
		assertTrue(WelteDexStateReader.parserString(r, "(a (b ").isEmpty());
		assertEquals("[(a (b c ) )]", sexps(WelteDexStateReader.parserString(r, "c)) ")).toString());
		// ' wraps the next datum, at the top or inside a list; . is a plain symbol here
		assertEquals("[(quote a ), (b (quote (1 \"c\" ) ) d ), (a . b )]",
				sexps(WelteDexStateReader.parserString(r, "'a (b '(1 \"c\") d) (a . b) ")).toString());
		List<?> s = WelteDexStateReader.parserString(r, "\"x\" ");
		assertEquals("x", s.get(0));
	}

	@Test
	public void stateReaderGoesOnAfterSyntaxError() {
		WelteDexStateReader r = new WelteDexStateReader();
		assertEquals("[]", WelteDexStateReader.parserString(r, ") 1.2.3 (a 1x ").toString());
		assertEquals("[42]", sexps(WelteDexStateReader.parserString(r, "42 ")).toString());
	}
}
