/*
 * Forge event handlers that attach the data provider to server-side players, push talent sync data
 * on login, and carry data from the old player entity to its clone. Attachment must happen first,
 * because both clone branches copy only when the new and old entities each return the capability.
 */
package org.com.bunkercore.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.talent.TalentCostHandler;

/**
 * Bunkercore Capability 的挂载与生命周期事件处理。
 *
 * 这个类把 Forge 的通用事件转换为本 Mod 需要的 Capability 同步流程。
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BunkerCoreCapabilityEvent {

    @SubscribeEvent
    // 给每个 ServerPlayer 挂载一份 Bunkercore Capability，后续所有数据都依赖它存在。
    public static void onAttachCapabilitiesPlayer(AttachCapabilitiesEvent<Entity> event) {
        // Skips entities that are not a ServerPlayer. It also avoids attaching twice when the
        // entity already exposes PLAYER_VALUE.
        if (!(event.getObject() instanceof ServerPlayer) ||
            event.getObject().getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).isPresent()) {
            return;
        }

        event.addCapability(new ResourceLocation("bunkercore", "bunker_core"), new BunkerCoreCapabilityProvider());
        
    }


    @SubscribeEvent
    // 登录时重置缓存并推送天赋同步包，确保客户端立刻拿到最新状态。
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // resetSync runs before sendSync, so the first push after login follows the reset.
            TalentCostHandler.resetSync(player);
            TalentCostHandler.sendSync(player);
        }
    }

    @SubscribeEvent
    // 玩家重生或跨世界克隆时，把旧 Capability 复制到新实体上，避免数据丢失。
    public static void endFix(PlayerEvent.Clone event){
        // 如果不是死亡重生且不是客户端，则进行复制
        if (!event.isWasDeath() && !event.getEntity().m_9236_().f_46443_) {

            // Both branches run the same copy. Whether or not the clone follows a death, data is
            // carried over whenever m_9236_().f_46443_ is false.
            Player oldPlayer = event.getOriginal();
            // The original's capabilities are revived so its getCapability can return the old
            // data. They are invalidated again once the copy is made.
            oldPlayer.reviveCaps();
            event.getEntity().getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).ifPresent(newCap ->
                    oldPlayer.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).ifPresent(oldCap -> {
                        newCap.copy(oldCap);
                    }));

            oldPlayer.invalidateCaps();

        }else if (!event.getEntity().m_9236_().f_46443_){

            Player oldPlayer = event.getOriginal();
            oldPlayer.reviveCaps();
            event.getEntity().getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).ifPresent(newCap ->
                    oldPlayer.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).ifPresent(oldCap ->{
                        newCap.copy(oldCap);
                    }));
            oldPlayer.invalidateCaps();
        }
    }

}
