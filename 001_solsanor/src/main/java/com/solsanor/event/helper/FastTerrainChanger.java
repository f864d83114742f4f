/*
 * Queues block-state changes and applies them during server ticks in small, rate-limited batches,
 * writing directly into chunk sections. enqueueChange appends to one static queue that every level
 * shares. serverTickProcess drains that queue for the level it is given and calls setBlockFast1201
 * for each task in a loaded chunk. It collects the changed positions per section, sends one
 * section-update packet per touched section to the players returned for that chunk, and then
 * queues lighting work for each changed position.
 */
package com.solsanor.event.helper;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;
import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

public class FastTerrainChanger {

    /**
     * Shared by all levels and guarded by synchronizing on itself; tasks carry no level, so each
     * one is applied to whichever level the next serverTickProcess call receives.
     */
    private static final Queue<ChangeTask> TASK_QUEUE = new ArrayDeque<>(100000);

    // 每 Tick 最大处理时间（毫秒）
    private static final long MAX_MS_PER_TICK = 3;
    // 单个 Section 每 Tick 最多发送的方块变更数量
    private static final int MAX_UPDATES_PER_SECTION_PER_TICK = 8;

    public static class ChangeTask {
        public final BlockPos pos;
        public final BlockState newState;
        public ChangeTask(BlockPos pos, BlockState newState) {
            this.pos = pos.m_7949_(); // 确保坐标是不可变的
            this.newState = newState;
        }
    }

    public static void enqueueChange(BlockPos pos, BlockState newState) {
        synchronized (TASK_QUEUE) {
            TASK_QUEUE.add(new ChangeTask(pos, newState));
        }
    }

    public static void serverTickProcess(ServerLevel level) {
        if (TASK_QUEUE.isEmpty()) return;

        long startTime = System.currentTimeMillis();
        // 追踪本 Tick 每个 Section 的已变更方块
        Map<SectionPos, ShortSet> sectionUpdates = new HashMap<>();
        Queue<ChangeTask> deferred = new ArrayDeque<>();

        synchronized (TASK_QUEUE) {
            // Elapsed time is checked before each task, so at least one task runs per call; the
            // loop only stops once more than 3 ms have passed, so the last task can start at the
            // limit and finish after it.
            while (!TASK_QUEUE.isEmpty() && (System.currentTimeMillis() - startTime) <= MAX_MS_PER_TICK) {
                ChangeTask task = TASK_QUEUE.poll();
                if (task == null) continue;

                // 限制单 Section 每 Tick 的发包数量
                SectionPos sectionPos = SectionPos.m_123199_(task.pos);
                ShortSet currentSet = sectionUpdates.get(sectionPos);
                // Only changes that actually altered a block count toward the cap, and the set
                // holds each position once; for example, ten edits that each change a different
                // block in one section apply eight this tick and defer two.
                if (currentSet != null && currentSet.size() >= MAX_UPDATES_PER_SECTION_PER_TICK) {
                    // 该区段本 Tick 发包已满，放回队列下次处理
                    deferred.add(task);
                    continue;
                }

                int chunkX = sectionPos.m_123170_();
                int chunkZ = sectionPos.m_123222_();

                // 仅处理已加载的区块
                // 使用 false 参数，如果区块未加载不会强制加载
                LevelChunk chunk = level.m_7726_().m_62227_(chunkX, chunkZ, false);
                // Tasks whose chunk is not loaded are polled and dropped, not deferred.
                if (chunk != null) {
                    boolean changed = setBlockFast1201(level, chunk, task.pos, task.newState);
                    if (changed) {
                        short shortPos = SectionPos.m_123218_(task.pos);
                        sectionUpdates.computeIfAbsent(sectionPos, k -> new ShortArraySet()).add(shortPos);
                    }
                }
            }
            // Rebuilds the queue as the deferred tasks followed by the untouched remainder, so
            // postponed changes run first next tick and keep their relative order.
            if (!deferred.isEmpty()) {
                deferred.addAll(TASK_QUEUE);
                TASK_QUEUE.clear();
                TASK_QUEUE.addAll(deferred);
            }
        }

        if (!sectionUpdates.isEmpty()) {
            ThreadedLevelLightEngine lightEngine = level.m_7726_().m_7827_();

            sectionUpdates.forEach((blockSectionPos, shortPositions) -> {
                // 重新获取一次 Chunk
                LevelChunk sectionChunk = level.m_6325_(blockSectionPos.m_123170_(), blockSectionPos.m_123222_());
                // The index is checked against the chunk's section array before a section is read;
                // the lighting calls below still run when the check fails.
                int index = level.m_151564_(blockSectionPos.m_123234_());

                if (index >= 0 && index < sectionChunk.m_7103_().length) {
                    LevelChunkSection section = sectionChunk.m_183278_(index);
                    ClientboundSectionBlocksUpdatePacket packet =
                            new ClientboundSectionBlocksUpdatePacket(blockSectionPos, shortPositions, section);

                    // 定向发包
                    level.m_7726_().f_8325_
                            .m_183262_(blockSectionPos.m_123251_(), false)
                            .forEach(player -> player.f_8906_.m_9829_(packet));
                }

                // 最终补充光照计算
                lightEngine.m_6191_(blockSectionPos, false);
                for (short shortPos : shortPositions) {
                    lightEngine.m_7174_(blockSectionPos.m_123245_(shortPos));
                }
            });
        }
    }

    /**
     * Returns true only when a block changed; a y outside [m_141937_(), m_151558_()) or a state
     * identical to the current one returns false, which keeps that position out of the packet and
     * out of the per-section cap.
     */
    private static boolean setBlockFast1201(ServerLevel level, LevelChunk chunk, BlockPos pos, BlockState newState) {
        int y = pos.m_123342_();
        // 边界防护
        if (y < level.m_141937_() || y >= level.m_151558_()) return false;

        int sectionIndex = chunk.m_151564_(y);
        LevelChunkSection section = chunk.m_183278_(sectionIndex);

        // Masking with 15 gives the in-section coordinate for negative values too, e.g. x = -1 and
        // x = -17 both give 15.
        int localX = pos.m_123341_() & 15;
        int localY = y & 15;
        int localZ = pos.m_123343_() & 15;

        BlockState oldState = section.m_62982_(localX, localY, localZ);
        if (oldState == newState) return false;

        section.m_62986_(localX, localY, localZ, newState);

        // 更新 Heightmaps
        chunk.m_6005_(Heightmap.Types.WORLD_SURFACE).m_64249_(localX, y, localZ, newState);
        chunk.m_6005_(Heightmap.Types.MOTION_BLOCKING).m_64249_(localX, y, localZ, newState);
        chunk.m_6005_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES).m_64249_(localX, y, localZ, newState);
        chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR).m_64249_(localX, y, localZ, newState);

        chunk.m_8092_(true);
        return true;
    }
}
