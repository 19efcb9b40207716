/*
 * Replaces the instant jump to morning with a tick-by-tick catch-up of the sleeping level. When
 * the sleep-finished event fires, onSleepFinished cancels the clock jump and records a target day
 * time. After each server tick, the post-tick handler runs a time-budgeted batch of extra ticks of
 * that level, sends progress to players, and wakes everyone once the clock reaches the target.
 * Static fields hold the run state that other classes read through the static queries, and
 * instance fields track the current run. cancelSimulation and onServerStopped reset the same
 * state.
 */
package com.brirolix.sleeptimesimulation;

import com.mojang.logging.LogUtils;
import com.brirolix.sleeptimesimulation.mixin.SleepWakeAccessor;
import com.brirolix.sleeptimesimulation.network.SleepProgressNetwork;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(SleepTimeSimulation.MOD_ID)
public final class SleepTimeSimulation {
    public static final String MOD_ID = "sleeptimesimulation";

    /**
     * activeMode holds one of these while a run is active and is null otherwise; onSleepFinished
     * assigns WORLD_BATCH.
     */
    public enum SimulationMode {
        FULL_SERVER,
        WORLD_BATCH
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ModConfigSpec CONFIG;
    private static final ModConfigSpec.EnumValue<SimulationMode> SIMULATION_MODE;
    private static final ModConfigSpec.IntValue EXTRA_TICKS_PER_TICK;
    private static final ModConfigSpec.IntValue MAX_SKIP_TICKS;
    private static final ModConfigSpec.BooleanValue NORMAL_MOB_TICK_RATE;
    private static final ModConfigSpec.BooleanValue SKIP_SLEEP_DELAY;
    private static final ModConfigSpec.BooleanValue SHOW_PROGRESS_BAR;
    private static final ModConfigSpec.BooleanValue USE_SLEEP_DARKNESS_EFFECT;
    private static final ModConfigSpec.BooleanValue SHOW_CHAT_MESSAGES;
    private static final ModConfigSpec.IntValue SLEEP_OVERLAY_MAX_OPACITY;
    private static final ModConfigSpec.IntValue PROGRESS_SMOOTHING_MILLIS;
    private static final ModConfigSpec.IntValue PROGRESS_BAR_FADE_MILLIS;
    /**
     * Fifty milliseconds, one normal tick at 20 ticks per second, used as the spacing between
     * allowed mob ticks in the FULL_SERVER pacing branch.
     */
    private static final long MOB_TICK_INTERVAL_NANOS = 50_000_000L;
    /**
     * Non-null exactly while a run is active; it is static so the static query methods can answer
     * without an instance.
     */
    private static ServerLevel activeSleepLevel;
    private static boolean allowMobTick = true;
    private static long nextMobTickNanos;
    /**
     * True only inside the extra-tick loop; a finally block clears it so an exception cannot leave
     * it set.
     */
    private static boolean runningExtraWorldTick;
    /**
     * Set when a run ends or is cancelled, and cleared by the first consumeServerPacingReset call,
     * so it acts once.
     */
    private static boolean resetServerPacing;
    private static SimulationMode activeMode;
    private MinecraftServer activeServer;
    /**
     * Clock ticks still left until targetDayTime; a value above zero means a run is in progress
     * and blocks new runs.
     */
    private int remainingTicks;
    private int totalTicks;
    /**
     * Simulated ticks not yet applied to mob ages; it grows only when normalMobTickRate is on.
     */
    private int pendingAgeTicks;
    /**
     * A value of -1 means nothing has been sent for this run, which makes sendProgress skip both
     * throttles.
     */
    private int lastSentTicks = -1;
    /**
     * UUIDs of the non-spectator players asleep when the run started; each must stay asleep or the
     * run is cancelled.
     */
    private final Set<UUID> initialSleepers = new HashSet<>();
    private long targetDayTime;
    private long simulatedWorldTicks;
    private long lastProgressNanos;
    private static final ModConfigSpec.IntValue BATCH_BUDGET_MILLIS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SIMULATION_MODE = builder
            .comment("Simulation uses budgeted ticks in the sleeping dimension only. Legacy FULL_SERVER settings are treated as WORLD_BATCH for multiplayer safety.")
            .defineEnum("simulationMode", SimulationMode.WORLD_BATCH);
        EXTRA_TICKS_PER_TICK = builder
            .comment("Maximum extra sleeping-dimension ticks per normal server tick; the time budget can stop the batch earlier.")
            .defineInRange("extraTicksPerTick", 256, 1, 4096);
        BATCH_BUDGET_MILLIS = builder
            .comment("Maximum milliseconds of extra simulation per server tick. One world tick cannot be interrupted; expensive ticks may exceed this budget.")
            .defineInRange("batchBudgetMillis", 40, 1, 40);
        MAX_SKIP_TICKS = builder
            .comment("Legacy setting retained for config compatibility. No longer limits sleep; simulation continues until the next morning.")
            .defineInRange("maxSkipTicks", 24_000, 1, 24_000);
        NORMAL_MOB_TICK_RATE = builder
            .comment("Tick mobs at normal speed during the sleep catch-up. Their age and breeding cooldowns still advance with skipped time.")
            .define("normalMobTickRate", true);
        SKIP_SLEEP_DELAY = builder
            .comment("Skip the vanilla five-second bed wait and start the night simulation on the next server tick.")
            .define("skipSleepDelay", true);
        SHOW_PROGRESS_BAR = builder
            .comment("Show a night progress bar above the hotbar while sleeping.")
            .define("showProgressBar", true);
        USE_SLEEP_DARKNESS_EFFECT = builder
            .comment("Replace the vanilla sleep darkness with a smooth effect that peaks halfway through the night.")
            .define("useSleepDarknessEffect", true);
        SHOW_CHAT_MESSAGES = builder
            .comment("Show start and finish messages in chat for each sleep skip.")
            .define("showChatMessages", true);
        SLEEP_OVERLAY_MAX_OPACITY = builder
            .comment("Maximum darkness at 50 percent of the night, from transparent (0) to fully opaque (255).")
            .defineInRange("sleepOverlayMaxOpacity", 170, 0, 255);
        PROGRESS_SMOOTHING_MILLIS = builder
            .comment("How quickly the progress bar and darkness catch up to server updates. Lower values react faster.")
            .defineInRange("progressSmoothingMillis", 120, 16, 1_000);
        PROGRESS_BAR_FADE_MILLIS = builder
            .comment("How long the completed progress bar takes to fade out.")
            .defineInRange("progressBarFadeMillis", 500, 100, 5_000);
        CONFIG = builder.build();
    }

    public SleepTimeSimulation(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, CONFIG);
        bus.addListener(SleepProgressNetwork::register);
        NeoForge.EVENT_BUS.register(this);
    }
    /**
     * True only during a run with normal mob tick rate on, and then either inside an extra world
     * tick or, in FULL_SERVER mode, on a tick the pacing gate did not allow.
     */
    public static boolean shouldSkipExtraMobTick() {
        return activeSleepLevel != null
            && NORMAL_MOB_TICK_RATE.get()
            && (runningExtraWorldTick || (!allowMobTick && activeMode == SimulationMode.FULL_SERVER));
    }
    public static boolean isSimulatingSleep() {
        return activeSleepLevel != null;
    }
    public static boolean isExtraWorldTick() {
        return runningExtraWorldTick;
    }
    public static boolean isAcceleratingServer() {
        return activeSleepLevel != null && activeMode == SimulationMode.FULL_SERVER;
    }
    public static boolean consumeServerPacingReset() {
        boolean pending = resetServerPacing;
        resetServerPacing = false;
        return pending;
    }

    public static boolean shouldSkipSleepDelay() {
        return SKIP_SLEEP_DELAY.get();
    }

    public static boolean showProgressBar() {
        return SHOW_PROGRESS_BAR.get();
    }

    public static boolean useSleepDarknessEffect() {
        return USE_SLEEP_DARKNESS_EFFECT.get();
    }

    public static int sleepOverlayMaxOpacity() {
        return SLEEP_OVERLAY_MAX_OPACITY.get();
    }

    public static int progressSmoothingMillis() {
        return PROGRESS_SMOOTHING_MILLIS.get();
    }

    public static int progressBarFadeMillis() {
        return PROGRESS_BAR_FADE_MILLIS.get();
    }

    public static void onSleepDelaySkipped(long dayTime) {
        LOGGER.info("Sleep delay skipped at day time {}", dayTime);
    }

    /**
     * Matches only the level being simulated, so waking stays held until the run ends and calls
     * wakeUpAllPlayers.
     */
    public static boolean shouldDelayWake(ServerLevel level) {
        return activeSleepLevel == level;
    }

    @SubscribeEvent
    public void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        long current = level.getDayTime();
        // A run already active in this level suppresses the jump again each time the event
        // repeats, and returns without resetting the run.
        if (remainingTicks > 0 && activeSleepLevel == level) {
            event.setTimeAddition(current);
            return;
        }
        // A run active in another level blocks this one, because the run state holds only one
        // level.
        if (remainingTicks > 0) {
            return;
        }

        // For example, current 12542 and new time 24000 give a requested skip of 11458 ticks.
        long skipped = event.getNewTime() - current;
        LOGGER.info("Sleep time event: current={}, target={}, requestedSkip={}",
            current,
            event.getNewTime(),
            skipped);
        // Nothing is simulated when the target is not ahead of the clock.
        if (skipped <= 0L) {
            return;
        }
        // Keep the clock where it is; the night is simulated tick by tick instead of jumping.
        if (!event.setTimeAddition(current)) {
            LOGGER.warn("Could not suppress vanilla sleep time jump at day time {}", current);
            return;
        }

        activeServer = level.getServer();
        activeSleepLevel = level;
        activeMode = SimulationMode.WORLD_BATCH;
        initialSleepers.clear();
        // Snapshot of the sleepers at the start; players who lie down later are counted by the
        // percentage check but are not required.
        level.players().stream()
            .filter(player -> !player.isSpectator() && player.isSleeping())
            .forEach(player -> initialSleepers.add(player.getUUID()));
        targetDayTime = current + skipped;
        simulatedWorldTicks = 0L;
        lastProgressNanos = 0L;
        // Clamped so a very large skip cannot overflow the int counter.
        remainingTicks = (int) Math.min(skipped, Integer.MAX_VALUE);
        totalTicks = remainingTicks;
        pendingAgeTicks = 0;
        lastSentTicks = -1;
        nextMobTickNanos = System.nanoTime();
        LOGGER.info("Sleep time simulation started: {} ticks in {} mode", remainingTicks, activeMode);
        if (SHOW_CHAT_MESSAGES.get()) {
            level.players().forEach(player -> player.sendSystemMessage(Component.literal(
                "Sleep Time Simulation: simulating until morning.")));
        }
        // This is the first send of the run, since lastSentTicks is -1, so the bar appears at zero
        // right away.
        sendProgress(false);
    }

    @SubscribeEvent
    public void onServerPreTick(ServerTickEvent.Pre event) {
        onServerTick(event);
    }

    @SubscribeEvent
    public void onServerPostTick(ServerTickEvent.Post event) {
        onServerTick(event);
    }

    /**
     * Handles both phases: the Pre phase only checks sleepers and sets the mob tick gate, and the
     * Post phase runs the extra ticks.
     */
    private void onServerTick(ServerTickEvent event) {
        if (event instanceof ServerTickEvent.Pre) {
            if (remainingTicks > 0 && !hasEnoughSleepingPlayers()) {
                cancelSimulation();
                return;
            }
            if (remainingTicks > 0
                && activeMode == SimulationMode.FULL_SERVER
                && NORMAL_MOB_TICK_RATE.get()) {
                long now = System.nanoTime();
                // Example: allowing a tick at 1,000,000,000 ns moves the next allowed tick to
                // 1,050,000,000 ns; pre-ticks before then set allowMobTick to false.
                allowMobTick = now >= nextMobTickNanos;
                if (allowMobTick) {
                    nextMobTickNanos = now + MOB_TICK_INTERVAL_NANOS;
                }
            } else {
                allowMobTick = true;
            }
            return;
        }

        if (remainingTicks <= 0 || activeServer == null) {
            return;
        }

        if (!hasEnoughSleepingPlayers()) {
            cancelSimulation();
            return;
        }

        int simulated = 0;
        // With the default 40 ms, no new extra tick starts after the deadline. A tick that has
        // already started can run past it, and the same deadline is passed to level.tick as its
        // remaining-time check.
        long deadline = System.nanoTime() + BATCH_BUDGET_MILLIS.get() * 1_000_000L;

        // Run extra ticks of the sleeping level until the batch size, time budget or morning is reached.
        runningExtraWorldTick = true;
        try {
            // Every condition is checked again before each extra tick, because a tick can wake
            // players or move the clock to the target.
            for (int i = 0; i < EXTRA_TICKS_PER_TICK.get()
                && hasEnoughSleepingPlayers()
                && activeSleepLevel.getDayTime() < targetDayTime
                && System.nanoTime() < deadline; i++) {
                activeSleepLevel.tick(() -> System.nanoTime() < deadline);
                simulated++;
            }
        } finally {
            runningExtraWorldTick = false;
        }
        simulatedWorldTicks += simulated;
        if (NORMAL_MOB_TICK_RATE.get()) {
            pendingAgeTicks += simulated;
        }
        if (!hasEnoughSleepingPlayers()) {
            cancelSimulation();
            return;
        }

        // Remaining ticks come from the level clock rather than from the count of simulated ticks,
        // so they follow whatever the ticks did to day time; for example, target 24000 and clock
        // 23900 leave 100.
        long clockTicksLeft = targetDayTime - activeSleepLevel.getDayTime();
        remainingTicks = clockTicksLeft <= 0 ? 0 : (int) Math.min(clockTicksLeft, Integer.MAX_VALUE);
        // Ages are applied in chunks of at least 256 ticks, plus a final flush at morning; for
        // example, two batches of 200 apply 400 at once.
        if (pendingAgeTicks >= 256 || remainingTicks == 0) {
            advanceMobAges(pendingAgeTicks);
            pendingAgeTicks = 0;
        }
        // A completed send passes both throttles, so clients always receive the final state.
        sendProgress(remainingTicks == 0);
        if (remainingTicks == 0) {
            LOGGER.info("Sleep time simulation completed: {} extra world ticks, morning clock={}, mode={}",
                simulatedWorldTicks,
                activeSleepLevel.getDayTime(),
                activeMode);
            resetServerPacing = true;
            if (SHOW_CHAT_MESSAGES.get()) {
                activeServer.getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(Component.literal(
                    "Sleep Time Simulation: morning reached.")));
            }
            // activeSleepLevel is cleared before the wake call, so shouldDelayWake no longer
            // matches this level while players are woken.
            ServerLevel level = activeSleepLevel;
            initialSleepers.clear();
            activeSleepLevel = null;
            if (level != null) {
                ((SleepWakeAccessor) level).sleeptimesimulation$wakeUpAllPlayers();
            }
            activeServer = null;
            activeMode = null;
            totalTicks = 0;
        }
    }

    private boolean hasEnoughSleepingPlayers() {
        // Turning the daylight cycle off counts as not enough sleepers, so the next check cancels
        // the run.
        if (activeSleepLevel == null || !activeSleepLevel.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            return false;
        }
        // Every player who started the sleep must still be asleep in the same level.
        for (UUID id : initialSleepers) {
            ServerPlayer player = activeSleepLevel.players().stream()
                .filter(candidate -> candidate.getUUID().equals(id))
                .findFirst()
                .orElse(null);
            // A sleeper who left, changed level, woke, or became a spectator ends the requirement
            // immediately.
            if (player == null || player.serverLevel() != activeSleepLevel || !player.isSleeping() || player.isSpectator()) {
                return false;
            }
        }

        int activePlayers = 0;
        int sleepingPlayers = 0;
        for (ServerPlayer player : activeSleepLevel.players()) {
            if (player.isSpectator()) {
                continue;
            }
            activePlayers++;
            if (player.isSleeping()) {
                sleepingPlayers++;
            }
        }
        int percentage = activeSleepLevel.getGameRules().getInt(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE);
        // Example: 3 active players at 50 percent need ceil(1.5) = 2; at 0 percent, max still
        // requires 1.
        int needed = Math.max(1, Mth.ceil(activePlayers * percentage / 100.0F));
        return sleepingPlayers >= needed;
    }

    /**
     * Flushes pending mob ages, sends zero progress to clear the client bar, resets all run state,
     * and then wakes the level's players. It reads activeSleepLevel, so it must run while a run is
     * active.
     */
    private void cancelSimulation() {
        advanceMobAges(pendingAgeTicks);
        LOGGER.info("Sleep time simulation cancelled after {} extra world ticks", simulatedWorldTicks);
        for (ServerPlayer player : activeSleepLevel.players()) {
            SleepProgressNetwork.send(player, 0, 0, false);
        }
        remainingTicks = 0;
        totalTicks = 0;
        pendingAgeTicks = 0;
        lastSentTicks = -1;
        // The level is kept in a local before activeSleepLevel is cleared, because the wake call
        // still needs it.
        ServerLevel cancelledLevel = activeSleepLevel;
        initialSleepers.clear();
        activeSleepLevel = null;
        activeServer = null;
        activeMode = null;
        allowMobTick = true;
        resetServerPacing = true;
        ((SleepWakeAccessor) cancelledLevel).sleeptimesimulation$wakeUpAllPlayers();
    }

    private void sendProgress(boolean complete) {
        if (activeSleepLevel == null || totalTicks <= 0) {
            return;
        }
        long now = System.nanoTime();
        // Sends at most once per 100 ms unless this is the final update or the first send.
        if (!complete && lastSentTicks >= 0 && now - lastProgressNanos < 100_000_000L) {
            return;
        }
        lastProgressNanos = now;
        // Clamped to the range 0 to totalTicks, in case the clock passed the target or
        // remainingTicks was reset.
        int completedTicks = Math.max(0, Math.min(totalTicks, totalTicks - remainingTicks));
        if (!complete
            && lastSentTicks >= 0
            && completedTicks - lastSentTicks < Math.max(1, totalTicks / 200)) {
            return;
        }
        lastSentTicks = completedTicks;
        for (ServerPlayer player : activeSleepLevel.players()) {
            SleepProgressNetwork.send(player, completedTicks, totalTicks, complete);
        }
    }

    /**
     * Moves each nonzero age toward zero by the given ticks. A baby at -24000 with 256 ticks
     * becomes -23744, and a cooldown of 100 becomes 0 rather than going negative.
     */
    private void advanceMobAges(int ticks) {
        if (ticks <= 0) {
            return;
        }
        // Covers only the sleeping level; activeSleepLevel must be non-null when this runs.
        for (ServerLevel level : List.of(activeSleepLevel)) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof AgeableMob mob && mob.getAge() != 0) {
                    int age = mob.getAge();
                    mob.setAge(age < 0 ? Math.min(0, age + ticks) : Math.max(0, age - ticks));
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        activeServer = null;
        activeMode = null;
        initialSleepers.clear();
        activeSleepLevel = null;
        remainingTicks = 0;
        totalTicks = 0;
        pendingAgeTicks = 0;
        lastSentTicks = -1;
        allowMobTick = true;
        runningExtraWorldTick = false;
        resetServerPacing = false;
    }
}
