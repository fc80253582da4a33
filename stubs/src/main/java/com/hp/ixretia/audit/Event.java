/* Host stand-in: one audit event (id, category, result, resource, detail, actor). */
package com.hp.ixretia.audit;

public class Event {

    private final long id;
    private final String category;
    private final EventResult result;
    private final String resource;
    private final String detail;
    private String actor;

    public Event(long id, String category, EventResult result, String resource, String detail) {
        this.id = id;
        this.category = category;
        this.result = result;
        this.resource = resource;
        this.detail = detail;
    }

    public long getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public EventResult getResult() {
        return result;
    }

    public String getResource() {
        return resource;
    }

    public String getDetail() {
        return detail;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }
}
