/* Host stand-in: which tasks a task query asks for. */
package com.hp.ixretia.usertask;

public enum TaskSelector {
    PENDING
}
