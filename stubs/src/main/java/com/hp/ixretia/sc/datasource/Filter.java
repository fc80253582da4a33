/* Host stand-in: a filter on one data source column. */
package com.hp.ixretia.sc.datasource;

public class Filter<T> {
}
