/*
 * Maps action names to handlers and dispatches incoming UniversalPacketData to the handler
 * registered under its action. Actions with city-editor prefixes are also logged through CityLog:
 * the request fields before the call, and afterwards either that the handler returned, that none
 * was found, or the error it threw.
 */
package org.com.bunkercore.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.network.NetworkEvent;

import org.com.bunkercore.network.serializer.UniversalPacketData;
import org.com.bunkercore.worldgen.logging.CityLog;

public class PacketActionRegistry {
    /**
     * Plain HashMap with no locking; a later register call with the same key replaces the earlier
     * handler.
     */
    private static final Map<String, BiConsumer<UniversalPacketData<?>, NetworkEvent.Context>> ACTIONS = new HashMap<>();

    public static void register(String actionKey, BiConsumer<UniversalPacketData<?>, NetworkEvent.Context> handler) {
        ACTIONS.put(actionKey, handler);
    }

    /**
     * 按协议名称将反序列化后的数据分发给对应处理器。
     */
    public static void dispatch(String action, UniversalPacketData<?> data, NetworkEvent.Context ctx) {

        // For example "city_save" or "placeholder_add" is logged, while any other action is
        // dispatched without logging.
        boolean cityEditorRequest = action.startsWith("city_") || action.startsWith("road_template_") || action.startsWith("floor_beacon_") || action.startsWith("placeholder_") || action.startsWith("component_marker_");
        String prefix = "";

        if (cityEditorRequest) {
            // The dimension part is added only when a sending player exists.
            prefix="action=" + action + " side=" + ctx.getDirection().getReceptionSide();
            if (ctx.getSender() != null) {
                prefix += " dimension=" + ctx.getSender().m_9236_().m_46472_().m_135782_();
            }
            if (data.value() instanceof CompoundTag tag) {
                prefix += " request=" + tag.m_128461_("request") + " pos=" + tag.m_128451_("x") + "," + tag.m_128451_("y") + "," + tag.m_128451_("z");
                // The marker line is logged only when data holds a marker, both as compounds (NBT
                // type 10).
                if (tag.m_128425_("data", 10) && tag.m_128469_("data").m_128425_("marker", 10)) {
                    CompoundTag marker = tag.m_128469_("data").m_128469_("marker");
                    CityLog.event("COMPONENT_EDITOR", "CONFIG", prefix, "kind=" + marker.m_128461_("kind") + " component=" + marker.m_128461_("component") + " linkId=" + marker.m_128461_("linkId") + " direction=" + marker.m_128451_("direction") + " spacing=" + marker.m_128451_("spacing") + " replacement=" + marker.m_128461_("replacement"));
                }
                // Fields are read from the settings compound if present, else from data, else from
                // the request tag itself.
                CompoundTag detail = tag.m_128425_("settings", 10) ? tag.m_128469_("settings") : tag.m_128425_("data", 10) ? tag.m_128469_("data") : tag;
                // result shows the boolean ok when that key exists, otherwise the text pending.
                CityLog.event("EDITOR", "REQUEST", prefix, "id=" + detail.m_128461_("id") + " floors=" + detail.m_128437_("floors", 10).size() + " width=" + detail.m_128451_("w") + " depth=" + detail.m_128451_("d") + " beacon=" + detail.m_128471_("bcp") + " horizontal=" + detail.m_128471_("hbcp") + " pair=" + detail.m_128461_("hbcg") + " markerPair=" + detail.m_128461_("PairId") + " label=" + detail.m_128461_("Label") + " result=" + (tag.m_128441_("ok") ? tag.m_128471_("ok") : "pending"));
            }
        }

        try {
            BiConsumer<UniversalPacketData<?>, NetworkEvent.Context> handler = ACTIONS.get(action);
            // An action with no handler is silently skipped unless it is a city-editor action,
            // which is logged as UNKNOWN_ACTION.
            if (handler != null) {
                handler.accept(data, ctx);
            }
            if (cityEditorRequest) {
                CityLog.event("EDITOR", handler == null ? "UNKNOWN_ACTION" : "HANDLER_RETURN", prefix,"");
            }
        } catch (RuntimeException | Error failure) {
            // The failure is logged for city-editor actions and then rethrown unchanged.
            if (cityEditorRequest) {
                CityLog.error("EDITOR", prefix, failure);
            }
            throw failure;
        }
    }
}
