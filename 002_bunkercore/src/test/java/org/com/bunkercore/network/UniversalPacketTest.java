/*
 * Sends UniversalPacket instances through NetworkHelper. In this setup its channel delivers each
 * packet at once, inside the send call, to the handler that PacketActionRegistry holds for the
 * packet's action. The handlers record each payload and context in static lists, so the tests can
 * see what arrived and in which direction. The tests cover both directions, every payload type,
 * unknown actions, failing handlers and unsupported types.
 */
package org.com.bunkercore.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.com.bunkercore.network.serializer.UniversalPacketData;
import org.com.bunkercore.network.sync.UniversalPacket;
import org.com.bunkercore.worldgen.logging.CityLog;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** NetworkHelper's channel carries a UniversalPacket to the handler PacketActionRegistry holds for its action. */
class UniversalPacketTest {
    static final List<Object> GOT = new ArrayList<>();
    static final List<NetworkEvent.Context> CONTEXTS = new ArrayList<>();

    @BeforeAll
    static void register() {
        // The channel must be registered before actions are added or any packet is sent.
        NetworkHelper.register();
        PacketActionRegistry.register("test_echo", (data, ctx) -> { GOT.add(data.value()); CONTEXTS.add(ctx); });
        PacketActionRegistry.register("test_fail", (data, ctx) -> { throw new IllegalStateException("handler failed"); });
    }

    /**
     * Clears the record, sends one packet to the server and returns the single value the handler
     * received.
     */
    static <T> Object echo(Class<T> type, T value) {
        GOT.clear();
        NetworkHelper.sendToServer(new UniversalPacket("test_echo", UniversalPacketData.of(type, value)));
        assertEquals(1, GOT.size());
        return GOT.get(0);
    }

    @Test
    void actionHandlerReceivesThePayloadBothWays() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", "bunker");
        tag.m_128405_("level", 7);
        GOT.clear(); CONTEXTS.clear();
        NetworkHelper.sendToServer(new UniversalPacket("test_echo", UniversalPacketData.of(CompoundTag.class, tag)));
        CompoundTag got = (CompoundTag) GOT.get(0);
        assertEquals("bunker", got.m_128461_("name"));
        assertEquals(7, got.m_128451_("level"));
        // The context carries the direction and is marked handled once the handler has run.
        assertEquals(NetworkDirection.PLAY_TO_SERVER, CONTEXTS.get(0).getDirection());
        assertTrue(CONTEXTS.get(0).getPacketHandled());

        // Sending to all clients reaches the same handler with PLAY_TO_CLIENT. GOT is not cleared,
        // so this value is the second entry.
        NetworkHelper.sendToALLClient(new UniversalPacket("test_echo", UniversalPacketData.of(String.class, "hi")));
        assertEquals("hi", GOT.get(1));
        assertEquals(NetworkDirection.PLAY_TO_CLIENT, CONTEXTS.get(1).getDirection());
    }

    @Test
    void everyPayloadTypeSurvivesTheWire() {
        UUID id = UUID.randomUUID();
        assertEquals(-5, echo(Integer.class, -5));
        // 1L << 40 needs more than 32 bits, so a long that came back through an int path would not
        // match.
        assertEquals(1L << 40, echo(Long.class, 1L << 40));
        assertEquals(1.5f, echo(Float.class, 1.5f));
        assertEquals(2.25, echo(Double.class, 2.25));
        assertEquals(true, echo(Boolean.class, true));
        assertEquals(new ResourceLocation("bunkercore", "main"), echo(ResourceLocation.class, new ResourceLocation("bunkercore", "main")));
        // A negative height such as -64 must survive the position encoding.
        assertEquals(new BlockPos(1, -64, 3), echo(BlockPos.class, new BlockPos(1, -64, 3)));
        // The two coordinate fields are compared one by one, expecting 4 and -9.
        ChunkPos chunk = (ChunkPos) echo(ChunkPos.class, new ChunkPos(4, -9));
        assertEquals(4, chunk.f_45578_);
        assertEquals(-9, chunk.f_45579_);
        assertEquals(id, echo(UUID.class, id));
        // For an item stack, the item and the count of 3 are checked.
        ItemStack stack = (ItemStack) echo(ItemStack.class, new ItemStack(Items.f_151052_, 3));
        assertSame(Items.f_151052_, stack.m_41720_());
        assertEquals(3, stack.m_41613_());
    }

    @Test
    void unknownActionsAreDroppedAndFailuresSurface() throws Exception {
        GOT.clear();
        // An action with no handler is dropped without error.
        NetworkHelper.sendToServer(new UniversalPacket("nobody_listens", UniversalPacketData.of(Integer.class, 1)));
        assertTrue(GOT.isEmpty());
        // A handler's exception reaches the sender's call. A payload type with no serializer
        // throws UnsupportedOperationException before any handler runs, which is why GOT stays
        // empty.
        assertThrows(IllegalStateException.class,
                () -> NetworkHelper.sendToServer(new UniversalPacket("test_fail", UniversalPacketData.of(Integer.class, 1))));
        assertThrows(UnsupportedOperationException.class,
                () -> NetworkHelper.sendToServer(new UniversalPacket("test_echo", UniversalPacketData.of(Object.class, new Object()))));
        assertTrue(GOT.isEmpty());

        CompoundTag request = new CompoundTag();
        request.m_128359_("request", "save");
        NetworkHelper.sendToServer(new UniversalPacket("city_save", UniversalPacketData.of(CompoundTag.class, request)));
        // CityLog's status is polled up to 100 times, 50 ms apart (about 5 seconds), until it
        // reports one written entry. The city_save request and the earlier unknown action are both
        // expected in that status.
        for (int i = 0; i < 100 && !CityLog.status().contains("written=1"); i++) Thread.sleep(50);
        assertTrue(CityLog.status().matches("queued=0 written=1 .* normalSuppressed=1"), "editor request counted, unknown action logged: " + CityLog.status());
    }
}
