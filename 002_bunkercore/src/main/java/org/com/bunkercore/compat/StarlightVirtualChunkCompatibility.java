/*
 * Makes sure a chunk has block and sky light storage by reflecting into a light engine's chunk
 * interface. When a nibble store is null, it is filled with the engine's pre-filled empty light
 * for the chunk's height.
 */
package org.com.bunkercore.compat;

import java.lang.reflect.Method;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class StarlightVirtualChunkCompatibility {
    private record Access(Method factory,
                          Method block,
                          Method sky,
                          Method setBlock,
                          Method setSky) {
    }

    /**
     * Holder defers the reflective lookup until initialize first runs, and the JVM's class
     * initialisation runs it only once. If resolve throws, loading Holder fails, so every call
     * then errors instead of working with partial handles.
     */
    private static final class Holder {
        static final Access ACCESS = resolve();
    }

    private StarlightVirtualChunkCompatibility() {
    }

    private static Access resolve() {
        try {
            Class<?> extended = Class.forName("ca.spottedleaf.starlight.common.chunk.ExtendedChunk");
            Class<?> starlight = Class.forName("ca.spottedleaf.starlight.common.light.StarLightEngine");
            Method factory = starlight.getMethod("getFilledEmptyLight", LevelHeightAccessor.class);
            return new Access(
                    factory,
                    extended.getMethod("getBlockNibbles"),
                    extended.getMethod("getSkyNibbles"),
                    extended.getMethod("setBlockNibbles", factory.getReturnType()),
                    extended.getMethod("setSkyNibbles", factory.getReturnType())
            );
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Starlight virtual-chunk API changed", exception);
        }
    }

    /**
     * Fills only missing stores and leaves existing light data as it is. The chunk is passed to
     * the factory as its height accessor, so the new storage spans the chunk's own height.
     */
    public static void initialize(ChunkAccess chunk) {
        Access access = Holder.ACCESS;
        try {
            if (access.block.invoke(chunk) == null) {
                access.setBlock.invoke(chunk, access.factory.invoke(null, chunk));
            }
            if (access.sky.invoke(chunk) == null) {
                access.setSky.invoke(chunk, access.factory.invoke(null, chunk));
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot initialize Create virtual-chunk light storage", exception);
        }
    }
}
