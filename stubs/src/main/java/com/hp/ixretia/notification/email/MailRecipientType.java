/* Host stand-in: kind of a mail recipient (a user, the members of a group or role, a raw address). */
package com.hp.ixretia.notification.email;

public enum MailRecipientType {
    USER, GROUP_MEMBERS, ROLE_MEMBERS, MAIL_RECIPIENT
}
