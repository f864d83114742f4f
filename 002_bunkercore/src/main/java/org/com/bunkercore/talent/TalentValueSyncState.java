package org.com.bunkercore.talent;

import net.minecraft.nbt.CompoundTag;

/** Detects changes in the cost values and cost names of a talent state tag. */
public final class TalentValueSyncState {
    /**
     * Null until the first call that sees costValues, and that call reports true.
     */
    private CompoundTag last;

    public boolean changed(CompoundTag states) {
        // Without costValues, no change is reported and the previous signature is kept.
        if (!states.m_128441_("costValues")) return false;
        CompoundTag signature = new CompoundTag();
        signature.m_128365_("costValues", states.m_128469_("costValues").m_6426_());
        signature.m_128365_("costNames", states.m_128469_("costNames").m_6426_());
        // Identical cost values and names report no change. Any difference replaces the stored
        // signature.
        if (signature.equals(last)) return false;
        last = signature;
        return true;
    }
}
