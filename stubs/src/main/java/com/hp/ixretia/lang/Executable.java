/* Host stand-in: a piece of work that gives a result, handed to beans by the host. */
package com.hp.ixretia.lang;

public interface Executable<T> {

    T execute();
}
