/* Host stand-in: base of the repository listener beans the store fires its events at. */
package com.hp.ixretia.repository.events;

import com.hp.ixretia.repository.exceptions.RepositoryException;

public abstract class EventListenerAbstract {

    /**
     * Handles the event; a PRE listener that throws aborts the repository operation.
     */
    public abstract RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException;
}
