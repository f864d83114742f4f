package org.com.bunkercore.talent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one pending activation state per key, in first-insertion order; a later put for the same
 * key overwrites the state but keeps its position.
 */
public final class TalentDeltaBuffer {
    private final Map<String, Boolean> pending = new LinkedHashMap<>();
    public void put(String key, boolean activated) { pending.put(key, activated); }
    public boolean isEmpty() { return pending.isEmpty(); }
    public Map<String, Boolean> drain() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        int estimatedBytes = 0;
        Iterator<Map.Entry<String, Boolean>> iterator = pending.entrySet().iterator();
        // Each drain takes at most 512 entries and about 32768 estimated bytes. With 20-character
        // ids (68 bytes each) it stops at 481 entries.
        while (iterator.hasNext() && out.size() < 512) {
            Map.Entry<String, Boolean> entry = iterator.next();
            // rough size estimate: fixed overhead plus up to 3 bytes per character
            int entryBytes = 8 + entry.getKey().length() * 3;
            // The first entry is always taken, even if it alone exceeds the limit, so a drain
            // never returns empty while entries are pending.
            if (!out.isEmpty() && estimatedBytes + entryBytes > 32768) break;
            out.put(entry.getKey(), entry.getValue());
            estimatedBytes += entryBytes;
            iterator.remove();
        }
        return out;
    }
}
