package com.weltedex.runtime.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LispConsoleTest {

	@Test
	public void mainLoadsCoreRunsFirstFormThenReadsStdinAndSurvivesSyntaxError() throws Exception {
		final List<String> logged = new ArrayList<>();
		Handler h = new Handler() {
			public void publish(LogRecord r) { logged.add(r.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		Logger log = Logger.getLogger(LispInterceptor.class.getName());
		log.addHandler(h);
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("(define (sq x) (mul x x))\n(sq 12)\n)\n(add a 1)\n"
				.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(o, true, "UTF-8"));
		System.setErr(new PrintStream(e, true, "UTF-8"));
		try {
			LispInterceptor.main(new String[0]);
			fail("the console ends at the end of its input");
		} catch (EOFException end) {
			// runconsole leaves on end of input
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
			log.removeHandler(h);
		}
		String core = new Scanner(LispInterceptor.class.getResourceAsStream("/com/weltedex/runtime/lib/core.ltm"),
				"UTF-8").useDelimiter("\\A").next();
		assertTrue(logged.contains(core));
		String[] lines = o.toString("UTF-8").split("\\r?\\n");
		assertEquals("123:class com.weltedex.runtime.lang.Number", lines[2]);
		assertEquals("reader:(sq 12 )", lines[5]);
		assertEquals("144", lines[6]);
		assertTrue(e.toString("UTF-8").contains("SyntaxEx"));
		// after the bad ")" the console reads on: a is 123 from main's first form
		assertEquals("124", lines[lines.length - 1]);
	}
}
