/* Host stand-in: stores user events. */
package com.hp.ixretia.userevent;

public interface UserEventService {

    void createEvent(UserEvent event);
}
