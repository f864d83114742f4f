/*
 * Holds the counters and status text of one spawn rule: a live count that is clamped at zero, a
 * running total, the last spawn time and the last reason a spawn was blocked. Only the live count
 * is atomic; the other fields are plain fields.
 */
package com.solsanor.event.helper.spawer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mutable runtime state of one spawn rule: live count, activity and last
 * spawn information.
 */
public class RuleState {
    private final String ruleName;
    /**
     * Kept in an AtomicInteger so increments and clamped decrements are each applied as a single
     * update.
     */
    private final AtomicInteger currentCount = new AtomicInteger(0);
    private boolean isActive = false;
    private long lastSpawnTime = 0L;
    private int totalSpawnedEver = 0;
    private String lastBlockReason = "None";

    private float currentChance = 0.0f;

    public RuleState(String ruleName) {
        this.ruleName = ruleName;
    }

    public void markSpawned(int amount) {
        this.totalSpawnedEver += amount;
        this.lastSpawnTime = System.currentTimeMillis();
        // Overwrites any earlier block reason, so "Success" shows the latest attempt worked; the
        // initial value is "None".
        this.lastBlockReason = "Success";
    }

    public long getLastSpawnTime() {
        return lastSpawnTime;
    }

    public String getLastBlockReason() {
        return lastBlockReason;
    }

    public void setBlockReason(String reason) {
        this.lastBlockReason = reason;
    }

    public int getCount() {
        return currentCount.get();
    }

    public void incrementCurrent() {
        currentCount.incrementAndGet();
    }

    public void decrementCurrent() {
        // A decrement at zero leaves the count at 0 instead of going negative; setCount likewise
        // turns negative input into 0.
        currentCount.updateAndGet(v -> Math.max(0, v - 1));
    }

    public void setCount(int count) {
        currentCount.set(Math.max(0, count));
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getTotalSpawnedEver() {
        return totalSpawnedEver;
    }

    public void setCurrentChance(float chance) {
        this.currentChance = chance;
    }
}
