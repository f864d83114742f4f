// Stand-in for Minecraft's TicketType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.level;

public class TicketType<T> {
}
