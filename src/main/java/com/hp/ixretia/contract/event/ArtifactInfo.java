/*
 * Mutable holder for four strings that describe one artifact in a contract event. They are filled
 * either by the full constructor or by the no-argument constructor and then the setters; nothing
 * is checked or derived.
 */
package com.hp.ixretia.contract.event;

/**
 * Information about an artifact involved in a contract event.
 *
 */
public class ArtifactInfo {
    private String name;
    private String sdmName;
    private String sdmNameLabel;
    private String uuid;

    /**
     * Every field stays null until its setter is called.
     */
    public ArtifactInfo() {
    }

    /**
     * Arguments are stored in order with no checks, so null or empty strings are kept as given.
     */
    public ArtifactInfo(String name, String sdmName, String sdmNameLabel, String uuid) {
        this.name = name;
        this.sdmName = sdmName;
        this.sdmNameLabel = sdmNameLabel;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSdmName() {
        return sdmName;
    }

    public void setSdmName(String sdmName) {
        this.sdmName = sdmName;
    }

    public String getSdmNameLabel() {
        return sdmNameLabel;
    }

    public void setSdmNameLabel(String sdmNameLabel) {
        this.sdmNameLabel = sdmNameLabel;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
