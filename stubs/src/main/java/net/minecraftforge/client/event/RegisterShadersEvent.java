// Stand-in for Forge's RegisterShadersEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

public class RegisterShadersEvent {
}
