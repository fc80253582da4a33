/* Host stand-in: the user who caused a user event (login name and display name). */
package com.hp.ixretia.userevent;

public class Actor {

    private final String loginName;
    private final String name;

    public Actor(String loginName, String name) {
        this.loginName = loginName;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
