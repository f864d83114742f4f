/*
 * Registers IBunkercoreData as a capability type when the mod bus fires RegisterCapabilitiesEvent;
 * this class does nothing else.
 */
package org.com.bunkercore.event;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.capability.IBunkercoreData;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEvent {
    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(IBunkercoreData.class);
    }
}
