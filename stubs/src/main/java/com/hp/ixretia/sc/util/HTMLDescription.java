/* Host stand-in: plain-text form of HTML descriptions. */
package com.hp.ixretia.sc.util;

public final class HTMLDescription {

    private HTMLDescription() {
    }

    /**
     * Removes the HTML tags; null stays null.
     */
    public static String stripDescription(String description) {
        if (description == null) {
            return null;
        }
        return description.replaceAll("<[^>]*>", "");
    }
}
