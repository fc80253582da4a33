/* Host stand-in: a predicate over objects of one type. */
package com.hp.ixretia.lang;

public interface Filter<T> {

    boolean accept(T object);
}
