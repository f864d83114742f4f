/*
 * Mod entry point whose constructor runs once at load and wires up everything bunkercore needs
 * that no annotation covers. The order inside it matters: configs first, then the economy
 * component, then listeners on the mod bus and the Forge bus, and on the client only, key
 * handling. Network registration waits for common setup.
 */
package org.com.bunkercore;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.com.bunkercore.capability.BunkerCoreRegistry;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.client.TalentTreeKeybind;
import org.com.bunkercore.config.AutoConfigRegister;
import org.com.bunkercore.network.NetworkHelper;
import org.com.bunkercore.talent.TalentActivationRegistry;
import org.com.bunkercore.talent.TalentEventHandler;
import org.com.bunkercore.talent.TalentNetwork;
import org.com.bunkercore.talent.TalentServerTickManager;
import org.com.bunkercore.talent.TalentTreeRegistry;

/**
 * bunkercore 入口。
 * <p>
 * Configs are loaded first: ModConstants freezes its config reference on first use, so nothing may
 * touch ModConstants before scanAndRegister has run. The @EventBusSubscriber classes (capability,
 * shaders, commands, city log) wire themselves; this class only registers what has no annotation.
 */
@Mod("bunkercore")
public class BunkerCore {

    public BunkerCore() {
        // 配置必须最先加载（ModConstants.Lib 在首次使用时固定）
        AutoConfigRegister.scanAndRegister("bunkercore");
        // 经济组件：MoneyCommand / 天赋消耗 / solsanor 都按 "money" 读取
        BunkerCoreRegistry.registerComponent("money", EconomyComponent::new);

        // Lifecycle events such as FMLCommonSetupEvent arrive on this mod bus, not on
        // MinecraftForge.EVENT_BUS, which carries the game events registered below.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.addListener(this::commonSetup);

        // 天赋事件：TalentEventHandler 为静态 @SubscribeEvent；其余两个类是普通静态方法
        MinecraftForge.EVENT_BUS.register(TalentEventHandler.class);
        // addListener works out the event type from each method reference's parameter, so each
        // target method must take exactly one event argument.
        MinecraftForge.EVENT_BUS.addListener(TalentActivationRegistry::onPlayerLogin);
        MinecraftForge.EVENT_BUS.addListener(TalentActivationRegistry::onPlayerLogout);
        MinecraftForge.EVENT_BUS.addListener(TalentActivationRegistry::onPlayerRespawn);
        MinecraftForge.EVENT_BUS.addListener(TalentServerTickManager::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(TalentServerTickManager::onPlayerLogout);
        // 已注册天赋树的默认配置文件：服务器启动时写出缺少的（已有文件不动）
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent event) -> TalentTreeRegistry.ensureAllConfigsExist());

        // The nested supplier keeps registerClient, and through it the client key classes, from
        // running on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> registerClient(bus));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // 两者都只能调用一次：消息 id 按调用顺序分配，registerActions 会追加无去重的监听器
        event.enqueueWork(() -> {
            // enqueueWork runs this block on the main thread after parallel setup, one call after
            // the other.
            NetworkHelper.register();
            TalentNetwork.registerActions();
        });
    }

    /** 天赋树按键：注册在 mod 总线，按键检测在 Forge 总线的客户端 tick 上 */
    private static void registerClient(IEventBus bus) {
        bus.addListener(TalentTreeKeybind::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.addListener(TalentTreeKeybind::onClientTick);
    }
}
