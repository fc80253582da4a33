/* Host stand-in: a request to notify about a data object as a descriptor says. */
package com.hp.ixretia.pushnotification.api;

public class NotificationCommand {

    private final Object data;
    private final NotificationDescriptor descriptor;

    public NotificationCommand(Object data, NotificationDescriptor descriptor) {
        this.data = data;
        this.descriptor = descriptor;
    }

    public Object getData() {
        return data;
    }

    public NotificationDescriptor getDescriptor() {
        return descriptor;
    }
}
