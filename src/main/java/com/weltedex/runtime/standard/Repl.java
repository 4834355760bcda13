/*
 * Declares an empty public class with no fields or methods.
 */
package com.weltedex.runtime.standard;

public class Repl {

}
