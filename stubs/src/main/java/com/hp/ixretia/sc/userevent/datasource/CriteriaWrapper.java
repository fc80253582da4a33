/* Host stand-in: wraps the in-memory criteria a column strategy adds its filter to. */
package com.hp.ixretia.sc.userevent.datasource;

import com.hp.ixretia.host.EventCriteria;

public class CriteriaWrapper {

    private final EventCriteria criteria;

    public CriteriaWrapper(EventCriteria criteria) {
        this.criteria = criteria;
    }

    public EventCriteria getCriteria() {
        return criteria;
    }
}
