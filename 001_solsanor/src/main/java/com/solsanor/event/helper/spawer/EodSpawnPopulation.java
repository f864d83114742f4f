package com.solsanor.event.helper.spawer;

import java.util.Set;

public final class EodSpawnPopulation {
    private EodSpawnPopulation() {
    }

    /**
     * @return true if the tags mark a spawner-generated or invasion entity.
     */
    public static boolean isIndependent(Set<String> tags) {
        // Either tag alone is enough; an entity with neither tag is not independent.
        return tags.contains("spawner_system_generated") || tags.contains("solsanor:invasion");
    }
}
