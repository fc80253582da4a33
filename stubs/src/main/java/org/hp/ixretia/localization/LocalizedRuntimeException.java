/* Host stand-in: an unchecked exception whose message is a localizable L10n text. */
package org.hp.ixretia.localization;

public class LocalizedRuntimeException extends RuntimeException {

    private final L10n message;

    public LocalizedRuntimeException(L10n message) {
        this.message = message;
    }

    public String getMessage() {
        return message == null ? null : message.getString();
    }

    public String getLocalizedMessage() {
        return getMessage();
    }
}
