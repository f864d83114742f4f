// Stand-in for Forge's ProjectileImpactEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity;

public class ProjectileImpactEvent {
    public static class ImpactResult {
    }
}
