/* Host stand-in: generator of random (version 4) UUIDs. */
package com.idoox.util;

import java.util.UUID;

public class UUIDgen {

    public String nextUUID() {
        return UUID.randomUUID().toString();
    }
}
