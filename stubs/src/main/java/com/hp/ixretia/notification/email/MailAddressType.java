/* Host stand-in: header a mail address goes to. */
package com.hp.ixretia.notification.email;

public enum MailAddressType {
    TO, CC
}
