package com.brirolix.sleeptimesimulation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;

import standin.Example;

/**
 * Loads the mod once per test JVM as the stand-in host does, gives each test a server with an
 * overworld at dusk, and resets the mod after it as a restarted server does.
 */
abstract class HostTest {
    static {
        Example.loadMod();
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel overworld = level(server);
    final ServerPlayer alex = add(overworld, new ServerPlayer("Alex", true));
    final ServerPlayer sam = add(overworld, new ServerPlayer("Sam", true));
    final AgeableMob baby = add(overworld, ageable(-24000));
    final Mob mob = add(overworld, new Mob());
    final Entity other = add(overworld, new Entity());
    private final Map<ModConfigSpec.ConfigValue<Object>, Object> changed = new HashMap<>();

    @AfterEach
    void restartServer() {
        server.stopServer();
        SleepTimeSimulation.consumeServerPacingReset();
        changed.forEach(ModConfigSpec.ConfigValue::set);
    }

    /** Sets one of the mod's settings, by its field name, for this test only. */
    @SuppressWarnings("unchecked")
    void set(String setting, Object value) throws ReflectiveOperationException {
        Field field = SleepTimeSimulation.class.getDeclaredField(setting);
        field.setAccessible(true);
        ModConfigSpec.ConfigValue<Object> config = (ModConfigSpec.ConfigValue<Object>) field.get(null);
        changed.putIfAbsent(config, config.get());
        config.set(value);
    }

    static ServerLevel level(MinecraftServer server) {
        ServerLevel level = new ServerLevel(server);
        level.setDayTime(13000);
        return level;
    }

    static <T extends Entity> T add(ServerLevel level, T entity) {
        level.addFreshEntity(entity);
        return entity;
    }

    static AgeableMob ageable(int age) {
        AgeableMob ageable = new AgeableMob();
        ageable.setAge(age);
        return ageable;
    }

    void sleep(ServerPlayer... players) {
        for (ServerPlayer player : players) {
            player.startSleepInBed(new BlockPos(0, 64, 0));
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Runs server ticks until the player is out of bed; returns how many ran. */
    int tickUntilAwake(ServerPlayer player) {
        int ticks = 0;
        while (player.isSleeping() && ticks < 20_000) {
            server.tickServer();
            ticks++;
        }
        return ticks;
    }

    static List<CustomPacketPayload> packets(ServerPlayer player) {
        return player.connection.received;
    }
}
