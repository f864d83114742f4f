/*
 * Names a node's server-side lifecycle and its string id in packets; parse maps ids back, ignoring
 * case.
 */
package org.com.bunkercore.talent;

/** Server-side lifecycle declared by a node. */
public enum TalentNodeMode {
    NORMAL(""),
    PERSISTENT("persistent"),
    RELOAD("reload");

    private final String id;

    TalentNodeMode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Anything other than persistent or reload, including null or empty, yields NORMAL.
     */
    public static TalentNodeMode parse(String mode) {
        if (PERSISTENT.id.equalsIgnoreCase(mode)) {
            return PERSISTENT;
        }
        if (RELOAD.id.equalsIgnoreCase(mode)) {
            return RELOAD;
        }
        return NORMAL;
    }
}
