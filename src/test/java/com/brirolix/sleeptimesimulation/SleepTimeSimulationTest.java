/*
 * Drives the server side of the mod: Alex and Sam sleep in an overworld set to 13000, the server
 * is ticked, and the tests check the day clock, who stays in bed, the chat and progress packets
 * sent, how mobs and other entities age, and the pacing-reset flag. The simulation's state is
 * static and shared across tests, so HostTest's after-each step stops the server and reads the
 * flag; a test that needs a server after a stop builds a new one.
 */
package com.brirolix.sleeptimesimulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirolix.sleeptimesimulation.network.SleepProgressNetwork;
import com.brirolix.sleeptimesimulation.network.SleepProgressPacket;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SleepTimeSimulationTest extends HostTest {
    @Test
    void nightIsSimulatedTickByTickUntilMorning() throws Exception {
        set("EXTRA_TICKS_PER_TICK", 100);
        // Dusk at 13000 to morning at 24000 is 11000 ticks, the total the first packet carries.
        sleep(alex, sam);
        long before = overworld.getDayTime();
        while (alex.isSleeping()) {
            tick(1);
            // One normal tick and at most 100 extra ones; the clock never jumps.
            assertTrue(overworld.getDayTime() - before <= 101);
            before = overworld.getDayTime();
            // After each tick, Sam is in bed exactly when the simulation reports itself running.
            assertEquals(SleepTimeSimulation.isSimulatingSleep(), sam.isSleeping());
        }
        assertEquals(24000, overworld.getDayTime());
        assertFalse(sam.isSleeping());
        assertEquals(List.of("Sleep Time Simulation: simulating until morning.", "Sleep Time Simulation: morning reached."),
            alex.chat.stream().map(Component::getString).toList());
        List<?> packets = packets(sam);
        assertEquals(new SleepProgressPacket(0, 11000, false), packets.get(0));
        assertEquals(new SleepProgressPacket(11000, 11000, true), packets.get(packets.size() - 1));
        // Only the last packet marks completion.
        assertEquals(1, packets.stream().filter(packet -> ((SleepProgressPacket) packet).complete()).count());
        // From -24000 to -13000: the baby aged by all 11000 ticks of the night, extra ones
        // included.
        assertEquals(-13000, baby.getAge());
        assertTrue(SleepTimeSimulation.consumeServerPacingReset());
    }

    @ParameterizedTest
    @ValueSource(strings = {"gets up", "leaves", "spectates", "too few asleep", "daylight cycle off"})
    void nightStopsWhereItIsWhenASleeperIsLost(String cause) throws Exception {
        set("EXTRA_TICKS_PER_TICK", 100);
        sleep(alex, sam);
        tick(2);
        switch (cause) {
            case "gets up" -> alex.stopSleeping();
            case "leaves" -> overworld.removeEntity(alex);
            case "spectates" -> alex.setSpectator(true);
            // Steve joins awake, and with the default 100 percent rule two sleepers of three fall
            // short.
            case "too few asleep" -> add(overworld, new ServerPlayer("Steve", true));
            default -> overworld.getGameRules().set(GameRules.RULE_DAYLIGHT, false);
        }
        tick(1);
        long stoppedAt = overworld.getDayTime();
        assertTrue(stoppedAt < 24000);
        assertFalse(SleepTimeSimulation.isSimulatingSleep());
        assertTrue(SleepTimeSimulation.consumeServerPacingReset());
        // Reading the flag clears it, so a second read gives false.
        assertFalse(SleepTimeSimulation.consumeServerPacingReset());
        assertFalse(sam.isSleeping());
        // The 0 of 0 packet is the one that tells Sam's client to clear its bar.
        assertEquals(new SleepProgressPacket(0, 0, false), packets(sam).get(packets(sam).size() - 1));
        // The baby ticked only on normal ticks; the extra ones so far reach it in bulk.
        assertEquals(-24000 + other.tickCount, baby.getAge());
        tick(1);
        // After the stop, one tick moves the clock by at most one; no extra ticks remain.
        assertTrue(overworld.getDayTime() - stoppedAt <= 1);
    }

    @Test
    void sleepInASecondLevelGetsTheVanillaJump() {
        ServerLevel nether = level(server);
        ServerPlayer steve = add(nether, new ServerPlayer("Steve", true));
        sleep(alex, sam);
        tick(1);
        sleep(steve);
        tick(1);
        // The nether goes straight to morning, 24000, then takes that tick's own step to 24001,
        // while the overworld's night goes on.
        assertEquals(24001, nether.getDayTime());
        assertFalse(steve.isSleeping());
        assertTrue(SleepTimeSimulation.isSimulatingSleep());
        assertTrue(overworld.getDayTime() < 24000);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void nightStartsAfterVanillasBedWaitUnlessSkipped(boolean skipSleepDelay) throws Exception {
        set("SKIP_SLEEP_DELAY", skipSleepDelay);
        sleep(alex, sam);
        // Without skipping, the players first wait out vanilla's 100 ticks in bed; the next tick
        // starts the night.
        tick(skipSleepDelay ? 0 : 100);
        assertFalse(SleepTimeSimulation.isSimulatingSleep());
        tick(1);
        assertTrue(SleepTimeSimulation.isSimulatingSleep());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void mobsKeepTheirNormalRateUnlessSetOtherwise(boolean normalMobTickRate) throws Exception {
        set("NORMAL_MOB_TICK_RATE", normalMobTickRate);
        Mob rider = add(overworld, new Mob());
        rider.startRiding(other);
        AgeableMob young = add(overworld, ageable(-100));
        AgeableMob parent = add(overworld, ageable(100));
        sleep(alex, sam);
        int serverTicks = tickUntilAwake(alex);
        // At the normal rate mobs tick once per server tick; otherwise they get all 11000 ticks of
        // the night.
        int mobTicks = normalMobTickRate ? serverTicks : 11000;
        // The plain entity gets all 11000 in both cases, and players only the server's real ticks.
        assertEquals(11000, other.tickCount);
        assertEquals(serverTicks, alex.tickCount);
        assertEquals(mobTicks, mob.tickCount);
        // The rider follows the mobs' rate although its vehicle gets every tick.
        assertEquals(mobTicks, rider.tickCount);
        // Ages advance by the whole night either way: the baby to -13000, and the 100-tick ages of
        // young and parent run out to 0.
        assertEquals(-13000, baby.getAge());
        assertEquals(0, young.getAge());
        assertEquals(0, parent.getAge());
    }

    @Test
    void progressGoesOnlyToClientsWithTheChannel() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        // A negative total must survive the trip through the buffer too.
        SleepProgressPacket packet = new SleepProgressPacket(2400, -1, true);
        SleepProgressPacket.CODEC.encode(buf, packet);
        assertEquals(packet, SleepProgressPacket.CODEC.decode(buf));

        // Steve's client lacks the mod's channel and the fake player has no client, so neither may
        // receive packets.
        ServerPlayer vanillaClient = add(overworld, new ServerPlayer("Steve", false));
        FakePlayer fake = new FakePlayer("Fake");
        sleep(alex, sam, vanillaClient);
        tickUntilAwake(alex);
        SleepProgressNetwork.send(fake, 1, 2, false);
        assertFalse(packets(alex).isEmpty());
        assertTrue(packets(vanillaClient).isEmpty());
        assertTrue(packets(fake).isEmpty());
    }

    @Test
    void stoppedServerLeavesNoNightBehind() {
        sleep(alex, sam);
        tick(2);
        // Stopping mid-night must end the simulation here, not leave it for the next server.
        server.stopServer();
        assertFalse(SleepTimeSimulation.isSimulatingSleep());

        MinecraftServer next = new MinecraftServer();
        ServerLevel level = level(next);
        ServerPlayer steve = add(level, new ServerPlayer("Steve", true));
        sleep(steve);
        while (steve.isSleeping()) {
            next.tickServer();
        }
        // The next server's night starts afresh at 0 of 11000.
        assertEquals(new SleepProgressPacket(0, 11000, false), packets(steve).get(0));
        assertEquals(24000, level.getDayTime());
    }

    @Test
    void chatLinesFollowTheSetting() throws Exception {
        set("SHOW_CHAT_MESSAGES", false);
        sleep(alex, sam);
        tickUntilAwake(alex);
        assertEquals(24000, overworld.getDayTime());
        // The night still completes; only the two chat lines are left out.
        assertTrue(alex.chat.isEmpty());
    }
}
