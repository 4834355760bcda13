/*
 * Reads one S-expression per call to read from a character stream by recursive descent. A single
 * character of lookahead lives in last_char: peek_char fills it, get_char empties it, and all
 * scanning helpers share it, so a delimiter peeked while ending one token stays pending for the
 * next. read dispatches on the first non-blank character. It calls read_list for lists, which
 * calls read back for each element, and read_string or read_till_delimiter for atoms. End of input
 * surfaces as EOFException, which the string and list readers turn into SyntaxEx.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class WelteDexReader {
	public static class SyntaxEx extends IOException {
		public SyntaxEx(String string) {
			super(string);
		}

		/**
		 * Skips capturing a stack trace when the exception is built.
		 */
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * False while no character is buffered, otherwise the buffered Character.
	 */
	Object last_char = false;
	Reader reader;

	public WelteDexReader(Reader isr) {
		this.reader = isr;
	}

	private boolean is_space(char c) {
		return c == ' ' || c == '\n' || c == '\t' || c == '\r';
	}

	/**
	 * Reader.read returns -1 at end of input, and the cast makes that (char) -1. It is reported as
	 * EOFException but stays buffered, so later peek_char calls return it without reading again,
	 * and get_char throws on it.
	 */
	private char peek_char() throws IOException {
		if (this.last_char.equals(false)) {
			this.last_char = (char) reader.read();
			if (last_char.equals((char) -1)) {
				throw new EOFException();
			}
		}

		return (Character) this.last_char;
	}

	private char get_char() throws IOException {
		char c = peek_char();
		if (c == ((char) -1)) {
			throw new EOFException();
		}
		this.last_char = false;
		return c;
	}

	private void eat_space() throws IOException {
		char c = peek_char();
		while (is_space(c)) {
			get_char();
			c = peek_char();
		}
	}

	/**
	 * Called after the opening quote has been consumed; reads up to the closing quote. A backslash
	 * turns t, n, r, b and f into escapes and takes any other character literally, so \" gives a
	 * quote and \\ a backslash.
	 */
	private String read_string() throws IOException {
		StringBuffer sb = new StringBuffer();
		try {
			char c = get_char();
			while (c != '"') {
				if (c == '\\') {
					c = get_char();
					if (c == 't') {
						sb.append('\t');
					} else if (c == 'n') {
						sb.append('\n');
					} else if (c == 'r') {
						sb.append('\r');
					} else if (c == 'b') {
						sb.append('\b');
					} else if (c == 'f') {
						sb.append('\f');
					} else {
						sb.append(c);
					}
				} else {
					sb.append(c);
				}
				c = get_char();
			}
		} catch (EOFException e) {
			throw new SyntaxEx("Unknown read syntax reading string: ");
		}
		return sb.toString();
	}

	private boolean is_number(char c) {
		return (c >= '0') && (c <= '9');
	}

	/**
	 * Accepts every character from '!' to '~' except '"', ''', '(', ')', ';' and '`', plus
	 * everything from 128 up except (char) -1. Digits pass too, so read tests is_number first.
	 */
	private boolean is_symbol(char c) {
		return (c == '!') || (c > '"') && (c < '\'') || (c > ')') && (c < ';') || (c > ';') && (c < '`')
				|| (c > '`') && (c < 127) || (c >= 128 && (c != ((char) -1)));
	}

	/**
	 * Consumes characters up to, but not including, whitespace, a parenthesis, '"' or ';'. End of
	 * input simply ends the token.
	 */
	private String read_till_delimiter() throws IOException {
		StringBuffer sb = new StringBuffer();
		String s;
		try {
			char c = peek_char();
			while (true) {
				if (is_space(c) || c == '(' || c == ')' || c == '"' || c == ';')
					break;
				sb.append(get_char());
				c = peek_char();
			}
			s = sb.toString();
		} catch (EOFException e) {
			s = sb.toString();
		}
		return s;
	}

	private Object hashtag(String token) {
		return ("#f".equals(token) ? false : (("#t".equals(token) ? true : Symbol.getSymbol(token))));
	}

	/**
	 * Called after '(' once the list is known to be non-empty. After each element it looks at the
	 * next non-blank character. ')' ends the list; '.' reads exactly one more datum as the cdr and
	 * then demands ')'; anything else starts a new cell. So (a . b) gives one cell with car a and
	 * cdr b, while (a b) gives two cells.
	 */
	private Cell read_list() throws IOException {
		Cell p;
		Cell pair = new Cell();
		try {
			p = pair;
			while (true) {
				Object o = read();
				p.car = o;
				eat_space();
				char c = peek_char();
				if (c == ')') {
					get_char();
					return pair;
				} else if (c == '.') {
					get_char();
					p.cdr = read();
					eat_space();
					if (peek_char() == ')') {
						get_char();
						return pair;
					}
					throw new SyntaxEx("Unknown read syntax reading improper list: ");
				} else {
					Cell next = new Cell();
					p.cdr = next;
					p = next;
				}
			}
		} catch (EOFException e) {
			throw new SyntaxEx("Unknown read syntax reading improper list: ");
		}
	}

	public Object read() throws IOException {
		char c = get_char();
		Object o = null;

		// Skips any run of whitespace and ';' comments. A comment runs to its newline, which the
		// outer loop then skips as whitespace.
		while ((is_space(c)) || (c == ';')) {
			while (is_space(c)) {
				c = get_char();
			}
			if (c == ';') {
				while (c != '\n') {
					c = get_char();
				}
			}
		}

		if (c == ((char) -1)) {
			o = null;
		} else if ((c == '\'') || (c == '`')) {
			Object exp = read();
			o = new Cell();
			Cell p = new Cell();
			if (c == '\'')
				((Cell) o).car = Symbol.getSymbol("quote");
			else
				((Cell) o).car = Symbol.getSymbol("quasiquote");
			((Cell) o).cdr = p;
			p.car = exp;
			p.cdr = null;
		} else if (c == ',') {
			o = new Cell();
			Cell p = new Cell();
			((Cell) o).car = Symbol.getSymbol("unquote");
			char c1 = peek_char();
			if (c1 == '@') {
				get_char();
				((Cell) o).car = Symbol.getSymbol("unquote-splicing");
			}
			Object exp = read();
			((Cell) o).cdr = p;
			p.car = exp;
			p.cdr = null;
		} else if (c == '#') {
			String str;
			try {
				peek_char();
				str = read_till_delimiter();
			} catch (EOFException e) {
				str = read_till_delimiter();
			}
			// The token is rebuilt with its '#', so #t and #f become booleans and anything else a
			// symbol.
			o = hashtag(c + str);
		} else if (c == '"') {
			o = read_string();
		} else if (is_number(c)) {
			String str = c + read_till_delimiter();
			try {
				o = Number.getNumber(str);
			} catch (NumberFormatException nfe) {
				throw new SyntaxEx(nfe.getMessage());
			}
		} else if (c == '+' || c == '-') {
			String rest = read_till_delimiter();
			if ("".equals(rest)) {
				o = Symbol.getSymbol(c + "");
			} else {
				try {
					o = Number.getNumber(c + rest);
				} catch (NumberFormatException nfe) {
					o = Symbol.getSymbol(c + rest);
				}
			}
		} else if (is_symbol(c)) {
			String str = c + read_till_delimiter();
			o = Symbol.getSymbol(str);
		} else if (c == '(') {
			// () reads as null, the empty list.
			eat_space();
			if (peek_char() == ')') {
				get_char();
				o = null;
			} else {
				o = read_list();
			}
		} else {
			throw new SyntaxEx("Unknown read syntax reading improper list: " + (int) c + "  char:" + c);
		}
		return o;
	}

	public static void main(String[] args) throws Throwable {
		WelteDexReader reader = new WelteDexReader(new InputStreamReader(System.in));
		System.out.println(Util.sexp(reader.read()));
	}

}
