/* Host stand-in: supplies the result beans (rows) of a bean data source. */
package com.hp.ixretia.sc.datasource.bean;

import java.util.List;
import java.util.Map;

public interface ResultBeansProvider<T> {

    List<T> getResultBeans(Map<String, Object> params);

    Class<T> getBeanClass();

    String getBeanIdName();
}
