/*
 * Bootstraps the solsanor mod. The constructor attaches each deferred register and the attribute
 * listeners to the mod event bus, hooks the common and client setup handlers, and registers the
 * instance on the Forge event bus. Common setup prepares helpers, configuration, networking and
 * the attribute, armor and weapon caches. Client setup prepares the blood moon textures and sky,
 * then adds a per-tick client listener and a logout listener that releases the client-side texture
 * and sky state.
 */
package com.solsanor;

import com.solsanor.client.render.level.BloodMoonSkyIntegration;
import com.solsanor.client.render.level.BloodMoonTextureManager;
import com.solsanor.compat.ywzj.YwzjVehicleRuntime;
import com.solsanor.config.ConfigData;
import com.solsanor.event.GunHurtEvent;
import com.solsanor.event.helper.AttributeHelper;
import com.solsanor.event.helper.GoalHelper;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.event.helper.weapon.WeaponHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterBiomes;
import com.solsanor.level.register.RegisterEffect;
import com.solsanor.level.register.RegisterEnchantments;
import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.level.register.RegisterItem;
import com.solsanor.level.register.RegisterTab;
import com.solsanor.level.register.RegistryParticles;
import com.solsanor.level.register.entity.OverrideMirageZombie;
import com.solsanor.network.Network;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.TextureLoader;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;

@Mod("solsanor")
public class Solsanor {

    public Solsanor() {
        // The mod event bus is fetched once and reused, so the deferred registers below attach to
        // it from the constructor, before registry events fire.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // 属性与实体
        RegisterEntityAttributes.Regiister();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(RegisterEntityAttributes::RangeAttribute);
        RegisterEntity.ENTITIES.register(bus);
        // Supplies the attribute set for the override mirage zombie type, built by the two chained
        // OverrideMirageZombie calls; EntityAttributeCreationEvent is where attribute sets for new
        // living entity types are supplied.
        bus.addListener((EntityAttributeCreationEvent e) -> {
            e.put(RegisterEntity.OVERRIDE_MIRAGE_ZOMBIE.get(), OverrideMirageZombie.m_34328_().m_22265_());
        });
        // 物品 / 效果 / 标签 / 粒子 / 世界
        RegisterItem.ITEMS.register(bus);
        bus.addListener(RegisterItem::addToVanillaTabs);
        RegistryParticles.PARTICLE_TYPES.register(bus);
        RegisterEffect.MOB_EFFECTS.register(bus);
        RegisterTab.CREATIVE_MODE_TABS.register(bus);

        bus.addListener(this::commonSetup);
        bus.addListener(this::onClientSetup);

        ModMemoryModuleTypes.MEMORY_MODULES.register(bus);
        RegisterBiomes.BIOMES.register(bus);
        RegisterEnchantments.ENCHANTMENTS.register(bus);

        // GunHurtEvent is registered only when the tacz mod is loaded, so its handlers are never
        // hooked up otherwise.
        if (ModUtils.isloadMod("tacz")) GunHurtEvent.register();
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        MixinBootstrap.init();
        GoalHelper.init();
        var env = MixinEnvironment.getDefaultEnvironment();
        env.setObfuscationContext("notch");
        // Config is read synchronously here, before the queued work below runs, so the attribute
        // cache build sees the loaded config.
        ConfigData.commonInit(); // 通用配置初始化
        if (ModUtils.isloadMod("ywzj_vehicle")) YwzjVehicleRuntime.register();
        // Packet registration and the cache rebuild are deferred with enqueueWork, which runs them
        // on the main thread after the setup dispatch rather than on the current worker thread.
        event.enqueueWork(Network::register);
        event.enqueueWork(() -> {
            AttributeHelper.clearAndBuildCache();//加载怪物属性配置
            ArmorHelper.clearCache();
            WeaponHelper.clearCache();
        });
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(BloodMoonTextureManager::init);
        event.enqueueWork(() -> {
            BloodMoonSkyIntegration.init();
            // The tick listener is added only after BloodMoonSkyIntegration.init has run in the
            // same queued task. It filters to the END phase, so onClientTick runs once per client
            // tick rather than twice.
            MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event1) -> {
                if (event1.phase == TickEvent.Phase.END) {
                    BloodMoonSkyIntegration.onClientTick();
                }
            });
        });
        // 监听客户端退出游戏事件
        MinecraftForge.EVENT_BUS.addListener(this::onClientLoggedOut);
    }
    /**
     * 客户端退出服务器或主菜单调用
     */
    private void onClientLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Releases TextureLoader and blood moon textures and resets sky state, so a later join
        // does not reuse state from the previous session.
        ModUtils.log("Client logged out, cleaning up TextureLoader resources.");
        // 调用 TextureLoader 的清理方法
        TextureLoader.cleanup();
        BloodMoonTextureManager.cleanup();
        BloodMoonSkyIntegration.reset();
    }

}
