// Stand-in for Forge's RegisterCapabilitiesEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) { CapabilityManager.get(CapabilityManager.nameOf(type)).markRegistered(); }
}
