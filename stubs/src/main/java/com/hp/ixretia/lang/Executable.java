/* Host stand-in: a piece of work handed to beans by the host (the module only receives it). */
package com.hp.ixretia.lang;

public interface Executable<T> {
}
