/* Host stand-in: what a message is rendered for: the data object and the current recipient. */
package com.hp.ixretia.pushnotification.api;

import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;

public class MessageContext {

    private final Object dataObject;
    private final MailRecipient<?> currentRecipient;

    public MessageContext(Object dataObject, MailRecipient<?> currentRecipient) {
        this.dataObject = dataObject;
        this.currentRecipient = currentRecipient;
    }

    public Object getDataObject() {
        return dataObject;
    }

    public MailRecipient<?> getCurrentRecipient() {
        return currentRecipient;
    }
}
