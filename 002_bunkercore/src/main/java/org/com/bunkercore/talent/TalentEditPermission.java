/*
 * Holds one process-wide flag for whether talent editing is allowed; it stays off until setAllowed
 * changes it.
 */
package org.com.bunkercore.talent;

public final class TalentEditPermission {

    private static volatile boolean editAllowed = false;

    private TalentEditPermission() {
    }

    public static boolean isAllowed() {
        return editAllowed;
    }

    public static void setAllowed(boolean allowed) {
        editAllowed = allowed;
    }
}
