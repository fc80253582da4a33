/* Host stand-in: evaluates the DQL queries the module sends over the in-memory store. */
package com.hp.ixretia.dql;

public interface RepositoryQueryService {

    DqlResult query(DqlRequest request);
}
