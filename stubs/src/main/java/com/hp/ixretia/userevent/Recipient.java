/* Host stand-in: a principal a user event is addressed to (name, type, domain); equal when all
   three are equal. */
package com.hp.ixretia.userevent;

public class Recipient {

    private final String name;
    private final PrincipalType type;
    private final String domainId;

    public Recipient(String name, PrincipalType type, String domainId) {
        this.name = name;
        this.type = type;
        this.domainId = domainId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Recipient)) {
            return false;
        }
        Recipient other = (Recipient) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && type == other.type
                && (domainId == null ? other.domainId == null : domainId.equals(other.domainId));
    }

    @Override
    public int hashCode() {
        int h = name == null ? 0 : name.hashCode();
        h = 31 * h + (type == null ? 0 : type.hashCode());
        return 31 * h + (domainId == null ? 0 : domainId.hashCode());
    }
}
