/* Host stand-in: describes one notification: its id, acting user, message properties and
   recipient resolvers. */
package com.hp.ixretia.pushnotification.api;

import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;

import java.util.List;
import java.util.Map;

public class NotificationDescriptor {

    private String id;
    private String user;
    private Map<String, Object> messageProperties;
    private List<RecipientResolver> recipientResolvers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Map<String, Object> getMessageProperties() {
        return messageProperties;
    }

    public void setMessageProperties(Map<String, Object> messageProperties) {
        this.messageProperties = messageProperties;
    }

    public List<RecipientResolver> getRecipientResolvers() {
        return recipientResolvers;
    }

    public void setRecipientResolvers(List<RecipientResolver> recipientResolvers) {
        this.recipientResolvers = recipientResolvers;
    }
}
