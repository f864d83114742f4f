// Stand-in for Forge's RegisterShadersEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: shaders are made from the client's resources; each one's callback gets it once loaded. */
public class RegisterShadersEvent extends Event {
    private final ResourceManager resourceProvider;
    private final Map<ShaderInstance, Consumer<ShaderInstance>> shaders = new LinkedHashMap<>();

    public RegisterShadersEvent(ResourceManager resourceProvider) { this.resourceProvider = resourceProvider; }

    public ResourceManager getResourceProvider() { return resourceProvider; }

    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaders.put(shaderInstance, onLoaded);
        // Calls back at once here; Forge calls back after all shaders finish loading.
        onLoaded.accept(shaderInstance);
    }

}
