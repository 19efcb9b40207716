// Stand-in for the host: a server level with vanilla's sleep check, day clock and entity ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
        server.getAllLevels().add(this);
    }

    /**
     * hasTimeLeft is ignored here; the game passes it on to chunk ticking.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        List<ServerPlayer> active = players().stream().filter(player -> !player.isSpectator()).toList();
        int needed = Math.max(1, Mth.ceil(active.size() * gameRules.getInt(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE) / 100.0F));
        if (active.stream().filter(Player::isSleeping).count() >= needed
            && active.stream().filter(Player::isSleepingLongEnough).count() >= needed) {
            if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) {
                long nextMorning = dayTime + 24000L - (dayTime + 24000L) % 24000L;
                setDayTime(NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, nextMorning, dayTime)).getNewTime());
            }
            // Only wakes sleepers; the game also clears rain here when the weather cycle rule is
            // on.
            wakeUpAllPlayers();
        }
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
    }

    private void wakeUpAllPlayers() {
        players().stream().filter(Player::isSleeping).forEach(Player::stopSleeping);
    }

    private void tickNonPassenger(Entity entity) {
        entity.tick();
        for (Entity passenger : entity.getPassengers()) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        // Calls tick directly; the game calls rideTick, which also positions the rider on its
        // vehicle.
        passenger.tick();
        for (Entity next : passenger.getPassengers()) {
            tickPassenger(passenger, next);
        }
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
