/* Host stand-in: a mail address value (address or principal name, recipient type, header);
   equal when all three are equal. */
package com.hp.ixretia.notification.email;

public class MailAddress {

    private final String address;
    private final MailRecipientType recipientType;
    private final MailAddressType addressType;

    public MailAddress(String address, MailRecipientType recipientType, MailAddressType addressType) {
        this.address = address;
        this.recipientType = recipientType;
        this.addressType = addressType;
    }

    public String getAddress() {
        return address;
    }

    public MailRecipientType getRecipientType() {
        return recipientType;
    }

    public MailAddressType getAddressType() {
        return addressType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        MailAddress other = (MailAddress) o;
        return (address == null ? other.address == null : address.equals(other.address))
                && recipientType == other.recipientType && addressType == other.addressType;
    }

    @Override
    public int hashCode() {
        int h = address == null ? 0 : address.hashCode();
        h = 31 * h + (recipientType == null ? 0 : recipientType.hashCode());
        return 31 * h + (addressType == null ? 0 : addressType.hashCode());
    }

    @Override
    public String toString() {
        return addressType + ":" + recipientType + ":" + address;
    }
}
