/* Host stand-in: wraps the criteria a column strategy adds its filter to. */
package com.hp.ixretia.sc.userevent.datasource;

import org.hibernate.criterion.DetachedCriteria;

public class CriteriaWrapper {

    private final DetachedCriteria criteria;

    public CriteriaWrapper(DetachedCriteria criteria) {
        this.criteria = criteria;
    }

    public DetachedCriteria getCriteria() {
        return criteria;
    }
}
