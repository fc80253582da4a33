/* Host stand-in: a DQL query text with its named arguments and optional pagination. */
package com.hp.ixretia.dql;

import java.util.HashMap;
import java.util.Map;

public class DqlRequest {

    private final String query;

    private final Map<String, Object> namedArgs = new HashMap<String, Object>();

    private Pagination pagination;

    public DqlRequest(String query) {
        this.query = query;
    }

    public void addNamedArg(String name, Object value) {
        namedArgs.put(name, value);
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public String getQuery() {
        return query;
    }

    public Map<String, Object> getNamedArgs() {
        return namedArgs;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
