/*
 * Keeps all state in static fields: a task list, plus the spawn queue it drives. Both are emptied
 * when the server stops, so nothing carries over into the next world. Each tick's END phase first
 * advances the tasks, then ticks the queue, and on every twentieth game tick it offers each online
 * player a new invasion. A task is dropped when its player is offline or its last wave is used up.
 */
package com.solsanor.event.helper.invasion;

import com.solsanor.client.config.data.InvasionBuild;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs invasions over time: each task queues its waves one after another, wave_interval ticks
 * apart, and InvasionSpawnQueue spawns every queued wave's mobs over the following ticks. Every
 * second each online player gets an attempt; InvasionHelper spaces the invasions by its cooldown.
 */
@Mod.EventBusSubscriber(modid = "solsanor")
public class InvasionManager {
    /**
     * Only the server tick and stop handlers touch this list, and nothing here stops one player
     * from holding several tasks at once.
     */
    private static final List<Task> TASKS = new ArrayList<>();

    private static final class Task {
        final UUID player;
        final InvasionBuild.InvasionSettings settings;
        int wavesLeft;
        /**
         * The overworld game time from which the next wave may be queued.
         */
        long nextWave;

        Task(UUID player, InvasionBuild.InvasionSettings settings, int waves, long now) {
            this.player = player;
            this.settings = settings;
            this.wavesLeft = waves;
            this.nextWave = now;
        }
    }

    /** The first wave is queued on the next server tick. */
    public static void startInvasionTask(ServerPlayer player, InvasionBuild.InvasionSettings settings, int waves) {
        if (player == null || settings == null || waves <= 0) return;
        TASKS.add(new Task(player.m_20148_(), settings, waves, player.m_284548_().m_46467_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        // The overworld's game time is the clock for every task and for the once-a-second
        // attempts.
        long now = server.m_129783_().m_46467_();
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(task.player);
            // A player who left ends the invasion.
            if (player == null) {
                it.remove();
                continue;
            }
            // A wave is only queued once the previous one has left the queue.
            if (now < task.nextWave || InvasionSpawnQueue.hasPending(task.player)) continue;
            if (InvasionSpawnQueue.enqueue(player, task.settings)) {
                task.wavesLeft--;
                // Waves are at least 20 ticks apart: with wave_interval 100, a wave queued at 2000
                // makes the next one due at 2100, and that one still waits for the queue to empty.
                task.nextWave = now + Math.max(20, task.settings.wave_interval);
            } else {
                // Nothing could be queued for this wave; it is skipped.
                task.wavesLeft--;
            }
            // The task is removed once its last wave is queued or skipped; mobs already in the
            // queue keep spawning after that.
            if (task.wavesLeft <= 0) it.remove();
        }
        // Ticked after the task loop, so waves queued above are already in the queue when it runs.
        InvasionSpawnQueue.tick(server);
        // now % 20 == 0 gives each player one attempt per second of game time, if the cooldown
        // allows.
        if (now % 20L == 0L) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) InvasionHelper.tryExecuteInvasion(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Both static stores are emptied, so a later server in the same process starts with no
        // invasions.
        TASKS.clear();
        InvasionSpawnQueue.clear();
    }
}
