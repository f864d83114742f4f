// Stand-in for Forge's ProjectileImpactEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    /** DEFAULT lets the hit happen; SKIP_ENTITY lets the projectile pass the entity it hit. */
    public enum ImpactResult { DEFAULT, SKIP_ENTITY }

    private final HitResult ray;
    private final Projectile projectile;
    /**
     * This stub's ImpactResult has only DEFAULT and SKIP_ENTITY; Forge's also has STOP_AT_CURRENT
     * and STOP_AT_CURRENT_NO_DAMAGE.
     */
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
        this.ray = ray;
    }

    public Projectile getProjectile() { return projectile; }

    public HitResult getRayTraceResult() { return ray; }

    public ImpactResult getImpactResult() { return result; }

    public void setImpactResult(ImpactResult value) { result = value; }
}
