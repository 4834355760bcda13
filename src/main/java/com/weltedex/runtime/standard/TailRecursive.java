/*
 * Declares a subclass of Core.procedure that adds no members of its own.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lib.Core;

public class TailRecursive extends Core.procedure {

}
