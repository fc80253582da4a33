/* Host stand-in: whether a repository event is fired before (PRE) or after (POST) the store. */
package com.hp.ixretia.repository.events;

public enum EventPlacement {
    PRE,
    POST
}
