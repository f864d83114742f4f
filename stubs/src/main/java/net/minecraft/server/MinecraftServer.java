// Stand-in for Minecraft's MinecraftServer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;

/**
 * The integrated server: its levels by key, the player list, commands and a tick counter. The
 * host makes the levels (createLevel) and calls tickServer once per tick; tasks handed to execute
 * from another thread run at the start of the next tick.
 */
public class MinecraftServer implements CommandSource, Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final WorldData worldData;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> log = new ArrayList<>();
    private final ArrayDeque<Long> tickNanos = new ArrayDeque<>();
    private final Thread serverThread;
    private int tickCount;

    public MinecraftServer(String levelName) {
        this.worldData = new WorldData(levelName);
        this.serverThread = Thread.currentThread();
    }

    /** Makes and keeps a level under the key (the same clock data is not shared between levels). */
    public ServerLevel createLevel(ResourceKey<Level> key, long seed) {
        ServerLevel level = new ServerLevel(this, key, new ServerLevelData(), seed);
        levels.put(key, level);
        return level;
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }

    public PlayerList m_6846_() { return playerList; }

    public Commands m_129892_() { return commands; }

    public WorldData m_129910_() { return worldData; }

    public int m_129921_() { return tickCount; }

    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    /** Average length of the last 100 ticks, in milliseconds. */
    public synchronized double m_129903_() {
        if (tickNanos.isEmpty()) return 0.0D;
        long sum = 0L;
        for (long n : tickNanos) sum += n;
        return sum / (double) tickNanos.size() / 1.0E6D;
    }

    /** Runs the task now on the server thread, or at the start of the next tick from any other. */
    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else tasks.add(task);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ServerLevel level : m_129785_()) level.tick(hasTimeLeft);
        synchronized (this) {
            tickNanos.addLast(System.nanoTime() - start);
            if (tickNanos.size() > 100) tickNanos.removeFirst();
        }
    }

    /** A command source for the server console: permission level 4, at the overworld origin. */
    public CommandSourceStack m_129893_() {
        // This stub always places the console source at the origin, while Minecraft's server puts
        // it at the overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.f_82478_, m_129783_(), 4, "Server", Component.m_237113_("Server"), this, null);
    }

    /** What the server was told (its console). */
    @Override
    public synchronized void sendSystemMessage(Component message) { log.add(message); }

    /**
     * Returns a copy of the messages sendSystemMessage collected; Minecraft's server keeps no such
     * list and writes each system message to its logger instead.
     */
    public synchronized List<Component> log() { return new ArrayList<>(log); }
}
