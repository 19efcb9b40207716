// Stand-in for the host: an entity that counts its ticks and can carry passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.Level;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Level level;
    public int tickCount;

    public void tick() {
        tickCount++;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean isSpectator() {
        return false;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * An earlier vehicle keeps this entity as a passenger here; the game's startRiding dismounts
     * first.
     */
    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }
}
