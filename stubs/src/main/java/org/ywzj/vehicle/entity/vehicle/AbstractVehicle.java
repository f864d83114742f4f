// Stand-in for the YWZJ vehicle mod's AbstractVehicle (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.entity.vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.ywzj.vehicle.vehicle.control.ControlUnit;
import org.ywzj.vehicle.vehicle.part.PartUnit;

/** A vehicle entity: controls, seats, parts by id, engine and energy. */
public abstract class AbstractVehicle extends Entity {
    public final ControlUnit controlUnit = new ControlUnit();
    public EnergyInfo energyInfo;
    public final List<Seat> seats = new ArrayList<>();
    private final Map<String, PartUnit<?>> partUnits = new LinkedHashMap<>();
    private boolean engineOn;
    private float energy;
    private float power;
    private boolean destroyed;

    protected AbstractVehicle(EntityType<? extends AbstractVehicle> type, Level level) {
        super(type, level);
    }

    public boolean isEngineOn() { return engineOn; }
    public void toggleEngine(Boolean on) { this.engineOn = on != null ? on : !engineOn; }
    public float getEnergy() { return energy; }
    public void setEnergy(float energy) { this.energy = energy; }
    public float getPower() { return power; }
    public boolean hasPower() { return engineOn && energy > 0; }
    public boolean isDestroyed() { return destroyed; }
    public Optional<PartUnit<?>> getPartUnit(String id) { return Optional.ofNullable(partUnits.get(id)); }
    public Collection<PartUnit<?>> getPartUnits() { return partUnits.values(); }

    /** A seat and the part that holds it. */
    public static class Seat {
        public PartUnit<?> partUnit;
    }

    /** How much energy the vehicle can hold. */
    public static class EnergyInfo {
        public float energyCapacity;
    }
}
