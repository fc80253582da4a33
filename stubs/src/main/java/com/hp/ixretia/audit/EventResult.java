/* Host stand-in: outcome recorded with an audit event. */
package com.hp.ixretia.audit;

public enum EventResult {
    INFO, ERROR
}
