package com.weltedex.runtime.lang;

import java.io.Serializable;

/**
 * Source position an Atom may carry; nothing fills it in yet.
 */
public class CodeInfo implements Serializable {
	/**
	 * A fixed serial id keeps serialized instances readable while the class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
