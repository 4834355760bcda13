/*
 * Parses S-expressions incrementally. The caller feeds one character at a time to read(char) and
 * gets a Return that is CONTINUE until a top-level datum is complete, then END with that datum.
 * All progress lives in the shared stack and buffer, so input can be split across calls at any
 * point. The stack mixes State markers with finished values: the top State picks a handler from
 * stateMap, and commit turns buffered token text into a value. Lists are built when ')' pops
 * values back to their PAIR marker, and quoted() wraps values that follow a quote.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.util.Util;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class WelteDexStateReader {

	/**
	 * Each handler gets the character, the shared stack and the reader. A handler that finishes a
	 * token must remove its own state and the START beneath it, which commit does.
	 */
	public interface StateRead {
		Return read(char c, Stack stack, WelteDexStateReader reader) throws SyntaxEx;
	}

	/**
	 * Runs for the character after a backslash inside a string. It pops SKIP so the STRING state
	 * below gets the next character, and appends t, n, r, b and f as escapes and anything else
	 * literally.
	 */
	public static class SkipRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) {
			stack.pop();
			if (c == 't') {
				reader.buffer.append("\t");
			} else if (c == 'n') {
				reader.buffer.append("\n");
			} else if (c == 'r') {
				reader.buffer.append("\r");
			} else if (c == 'b') {
				reader.buffer.append("\b");
			} else if (c == 'f') {
				reader.buffer.append("\f");
			} else {
				reader.buffer.append(c);
			}
			return reader.rcontinue();
		}
	}

	public static class SyntaxEx extends Exception {
		public SyntaxEx(String string) {
			super(string);
		}

		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	public static class SyntaxSymbolRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) throws SyntaxEx {
			if (c == '\\') {
				stack.push(State.SKIP);
			} else if (c == '"') {
				reader.commit(String.class);
				// If only the finished value is left on the stack, it was a top-level datum and is
				// returned. Inside a list, a new START is pushed for the next element. Number and
				// symbol tokens end the same way.
				if (stack.size() == 1) {
					return reader.end(stack.pop());
				} else {
					stack.push(State.START);
				}
			} else {
				reader.buffer.append(c);
			}
			return reader.rcontinue();
		}
	}

	public static class StringRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) throws SyntaxEx {
			if (c == '\\') {
				stack.push(State.SKIP);
			} else if (c == '"') {
				reader.commit(String.class);
				if (stack.size() == 1) {
					return reader.end(stack.pop());
				} else {
					stack.push(State.START);
				}
			} else {
				reader.buffer.append(c);
			}
			return reader.rcontinue();
		}
	}

	public static class NumberRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) throws SyntaxEx {
			if (is_space(c)) {
				reader.commit(Number.class);
				if (stack.size() == 1) {
					return reader.end(stack.pop());
				} else {
					stack.push(State.START);
				}
			} else if (is_symbol(c)) {
				reader.buffer.append(c);
			} else {
				// A parenthesis, '"', ';' or ''' ends the number. After commit, that same
				// character is fed back through read so it starts the next step.
				reader.commit(Number.class);
				if (stack.size() == 1) {
					// At top level the number is popped first, so the re-fed character starts from
					// an empty stack. Its own Return is ignored because this call reports the
					// number.
					Object o = stack.pop();
					reader.read(c);
					return reader.end(o);
				} else {
					stack.push(State.START);
					return reader.read(c);
				}
			}
			return reader.rcontinue();
		}
	}

	public static class SymbolRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) throws SyntaxEx {
			if (is_space(c)) {
				reader.commit(Symbol.class);
				if (stack.size() == 1) {
					return reader.end(stack.pop());
				} else {
					stack.push(State.START);
				}
			} else if (is_symbol(c)) {
				reader.buffer.append(c);
			} else {
				reader.commit(Symbol.class);
				if (stack.size() == 1) {
					Object o = stack.pop();
					reader.read(c);
					return reader.end(o);
				} else {
					stack.push(State.START);
					return reader.read(c);
				}
			}
			return reader.rcontinue();
		}
	}

	public static class StartRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) throws SyntaxEx {
			if (c == ')') {
				// Drops the START this ')' was read on. An empty stack then means no list was
				// open, as with a stray ')' at top level.
				stack.pop();
				if (stack.size() == 0) {
					reader.clearbuffer();
					throw new SyntaxEx("Unknown read syntax reading improper list: " + (int) c + "  char:" + c);

				}
				Object item = stack.pop();
				Cell list = null;
				// Values pop in reverse and each is prepended, so PAIR, a, b becomes (a b). With
				// nothing above PAIR the list stays null, so () reads as null.
				while (item != State.PAIR) {
					if (list == null) {
						list = new Cell();
					} else {
						Cell n = new Cell();
						n.cdr = list;
						list = n;
					}
					list.car = item;
					item = stack.pop();
				}
				// Removes the START the '(' was read on and puts the list in its place, where
				// quoted() can wrap it.
				stack.pop();
				stack.push(list);
				reader.quoted();
				if (stack.size() == 1) {
					return reader.end(stack.pop());
				}

			} else if (c == '(') {
				stack.push(State.PAIR);
				stack.push(State.START);
			} else if (is_number(c)) {
				stack.push(State.NUMBER);
				reader.buffer.append(c);
			} else if (is_symbol(c)) {
				stack.push(State.SYMBOL);
				reader.buffer.append(c);
			} else if (c == ';') {
				stack.push(State.COMMENT);
			} else if (c == '"') {
				stack.push(State.STRING);
			} else if (!is_space(c)) {
				// A quote marks its place and reads the next datum, which quoted() wraps.
				if (c == '\'') {
					stack.push(State.QUOTE);
					stack.push(State.START);
				} else {
					reader.clearbuffer();
					throw new SyntaxEx("Unknown read syntax reading improper list: " + (int) c + "  char:" + c);
				}
			}
			return reader.rcontinue();
		}
	}

	enum State {
		SKIP, STRING, PAIR, SYMBOL, NUMBER, START, COMMENT, QUOTE
	}

	public static class CommentRead implements StateRead {
		@Override
		public Return read(char c, Stack stack, WelteDexStateReader reader) {
			if (c == '\n') {
				stack.pop();
			}
			return reader.rcontinue();
		}
	}

	/**
	 * Only six states have handlers. PAIR and QUOTE are markers, and when one of them or a
	 * finished value is on top, read pushes START above it before handling the character.
	 */
	public static Map<State, StateRead> stateMap = new HashMap();
	static {
		stateMap.put(State.NUMBER, new NumberRead());
		stateMap.put(State.STRING, new StringRead());
		stateMap.put(State.COMMENT, new CommentRead());
		stateMap.put(State.SKIP, new SkipRead());
		stateMap.put(State.START, new StartRead());
		stateMap.put(State.SYMBOL, new SymbolRead());
	}

	Object last_char = false;
	Reader reader;

	private static boolean is_space(char c) {
		return c == ' ' || c == '\n' || c == '\t' || c == '\r';
	}

	private static Object hashtag(String token) {
		return ("#f".equals(token) ? false : (("#t".equals(token) ? true : Symbol.getSymbol(token))));
	}

	private static boolean is_number(char c) {
		return (c >= '0') && (c <= '9');
	}

	public boolean is_till_delimiter(char c) {
		return (is_space(c) || c == '(' || c == ')' || c == '"' || c == ';');
	}

	private static boolean is_symbol(char c) {
		return (c == '!') || (c > '"') && (c < '\'') || (c > ')') && (c < ';') || (c > ';') && (c < '`')
				|| (c > '`') && (c < 127) || (c >= 128 && (c != ((char) -1)));
	}

	/**
	 * Holds State markers and finished values. While reading (a b it is START, PAIR, a, START,
	 * SYMBOL, with b in the buffer.
	 */
	Stack<Object> stack = new Stack();

	/**
	 * Text of the token being read. commit and the SyntaxEx paths reset it.
	 */
	StringBuilder buffer = new StringBuilder();

	public void commit(Class cls) throws SyntaxEx {
		stack.pop(); // the token's own state
		stack.pop(); // the START state beneath it
		if (String.class.equals(cls)) {
			stack.push(buffer.toString());
		} else if (Number.class.equals(cls)) {
			try {
				stack.push(Number.getNumber(buffer.toString()));
			} catch (NumberFormatException nfe) {
				clearbuffer();
				throw new SyntaxEx(nfe.getMessage());
			}
		} else {
			// Symbol text is tried as a number first, so +12345 read through SYMBOL still becomes
			// a number if getNumber accepts it. Otherwise #t and #f give booleans, nil, #nil and
			// null give null, and the rest become symbols.
			try {
				stack.push(Number.getNumber(buffer.toString()));
			} catch (Exception e) {
				String s = buffer.toString();
				if ("#t".equals(s)) {
					stack.push(true);
				} else if ("#f".equals(s)) {
					stack.push(false);
				} else if ("#nil".equals(s)) {
					stack.push(null);
				} else if ("nil".equals(s)) {
					stack.push(null);
				} else if ("null".equals(s)) {
					stack.push(null);
				} else {
					stack.push(Symbol.getSymbol(s));
				}
			}
		}
		this.clearbuffer();
		quoted();
	}

	/**
	 * A finished value right above a quote's marker replaces the marker and the START the quote was
	 * read on with (quote value).
	 */
	public void quoted() {
		// The loop handles nested quotes: ''a first becomes (quote a) above the outer marker,
		// which then wraps it again.
		while (stack.size() > 2 && stack.get(stack.size() - 2) == State.QUOTE) {
			Cell q = new Cell();
			q.car = Symbol.getSymbol("quote");
			q.cdr = new Cell();
			((Cell) q.cdr).car = stack.pop();
			stack.pop();
			stack.pop();
			stack.push(q);
		}
	}

	public Return end(Object o) {
		Return r = new Return();
		r.ret = o;
		r.retstatus = Return.END;
		return r;
	}

	public Return rcontinue() {
		Return r = new Return();
		r.retstatus = Return.CONTINUE;
		return r;

	}

	public void clearbuffer() {
		buffer = new StringBuilder();
	}

	/**
	 * A SyntaxEx is printed and returns null, and the value being read is dropped.
	 */
	public Return read(char c) {
		Return r;
		// An empty stack means a new top-level datum is starting, so START is pushed and the
		// character handled again.
		if (stack.size() == 0) {
			stack.push(State.START);
			r = read(c);
		} else {
			StateRead sr = stateMap.get(stack.peek());
			if (sr == null) {
				stack.push(State.START);
				r = read(c);
			} else {
				try {
					r = sr.read(c, stack, this);
				} catch (SyntaxEx e) {
					e.printStackTrace();
					// Clearing the stack makes the next character begin a fresh datum.
					stack.clear();
					r = null;
				}
			}
		}
		return r;

	}

	public static void display(Return r) {
		if (r != null && r.retstatus == Return.END) {
			if (r.ret instanceof Cell) {
				System.out.println(Util.sexp(r.ret));
			} else {
				System.out.println(r.ret + ":" + (r.ret == null ? null : r.ret.getClass()));
			}
		}
	}

	/**
	 * Feeds every character and prints each completed datum. A token at the very end with no
	 * delimiter after it stays pending in the reader. The "  asd" in main, for instance, is
	 * printed only when the next call's '(' arrives.
	 */
	public static void loop(WelteDexStateReader reader, String code) {
		char[] cs = code.toCharArray();
		for (char c : cs) {
			Return r = reader.read(c);
			display(r);
		}
	}

	/**
	 * Collects only END results, in input order. State carries over between calls on the same
	 * reader.
	 */
	public static List parserString(WelteDexStateReader reader, String code) {
		List<Object> lst = new ArrayList();
		char[] cs = code.toCharArray();
		for (char c : cs) {
			Return r = reader.read(c);
			if (r != null && r.retstatus == Return.END) {
				lst.add(r.ret);
			}
		}
		return lst;
	}

	/**
	 * retstatus is END with the datum in ret, or CONTINUE with ret left null.
	 */
	public static class Return {
		public static final int CONTINUE = 1;
		public static final int END = 0;
		public Object ret;
		public int retstatus;
	}

	public static void main(String[] args) throws Throwable {
		WelteDexStateReader ar = new WelteDexStateReader();
		loop(ar, "+12345  ");
		loop(ar, " 123.4.5  ");
		loop(ar, " ( quote a) ");
		loop(ar, " a123  ");
		loop(ar, " \"asdasdsa\"  ");
		loop(ar, "  asd");
		loop(ar, "( aa bb 2 +34 (a  b c ) #t #f nil) ");
		loop(ar, "(a . b) ");
		loop(ar, " .  ");
	}

}
