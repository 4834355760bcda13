package com.weltedex.runtime.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LispConsoleTest {

	@Test
	public void mainLoadsCoreRunsFirstFormThenReadsStdinAndSurvivesSyntaxError() throws Exception {
		// The console runs as users start it: its own JVM, forms on standard input, ended by end of input.
		File out = File.createTempFile("console", ".out"), err = File.createTempFile("console", ".err");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), LispInterceptor.class.getName())
				.redirectOutput(out).redirectError(err).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write("(define (sq x) (mul x x))\n(sq 12)\n)\n(add a 1)\n".getBytes(StandardCharsets.UTF_8));
		}
		assertTrue("the console ends at the end of its input", p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String core = new Scanner(LispInterceptor.class.getResourceAsStream("/com/weltedex/runtime/lib/core.ltm"),
				"UTF-8").useDelimiter("\\A").next();
		String errors = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		assertTrue(errors.contains(core.trim()));
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		assertEquals("123:class com.weltedex.runtime.lang.Number", lines.get(2));
		assertEquals("reader:(sq 12 )", lines.get(5));
		assertEquals("144", lines.get(6));
		assertTrue(errors.contains("SyntaxEx"));
		// after the bad ")" the console reads on: a is 123 from main's first form
		assertEquals("124", lines.get(lines.size() - 1));
	}
}
