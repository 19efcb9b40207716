/*
 * Shows on the client the sleep progress that the server reports. receive turns each packet into a
 * target percentage. onRenderGui eases a displayed percentage toward that target every frame and
 * draws a screen-darkening fill and a bar labelled "Night N%". A completion message snaps progress
 * to 100% and starts a fade timed from completeAtMillis; when the bar's opacity reaches zero the
 * overlay switches itself off. All state is static and shared by these handlers, and logging out
 * clears the flags that keep the overlay on.
 */
package com.brirolix.sleeptimesimulation.client;

import com.brirolix.sleeptimesimulation.SleepTimeSimulation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "sleeptimesimulation", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class SleepProgressOverlay {
    private static final int WIDTH = 182;
    private static final int HEIGHT = 8;
    /**
     * Percentage from the latest packet, always clamped to 0..100.
     */
    private static float targetProgress;
    /**
     * Eased percentage that is actually drawn; it trails targetProgress.
     */
    private static float displayedProgress;
    private static boolean active;
    /**
     * Zero means no frame has been timed yet, so the next frame only records the clock.
     */
    private static long lastFrameNanos;
    private static long completeAtMillis;
    /**
     * Until this wall-clock time the vanilla sleep layer stays cancelled, even after the overlay
     * goes inactive.
     */
    private static long overrideVanillaUntilMillis;

    private SleepProgressOverlay() {
    }

    public static void receive(int completedTicks, int totalTicks, boolean complete) {
        // A non-positive total means there is nothing to show, so every activity flag is cleared.
        if (totalTicks <= 0) {
            active = false;
            completeAtMillis = 0L;
            overrideVanillaUntilMillis = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        // A new run starts from an inactive or already-completed overlay; resetting here makes the
        // bar grow from 0 instead of continuing from the old value.
        if (!active || completeAtMillis != 0L) {
            displayedProgress = 0f;
            targetProgress = 0f;
            lastFrameNanos = 0L;
        }
        active = true;
        // For example, 30 of 120 ticks gives 25%.
        targetProgress = totalTicks <= 0
                ? 0f
                : Math.max(0f, Math.min(100f, 100f * completedTicks / totalTicks));
        if (complete) {
            targetProgress = 100f;
            displayedProgress = 100f;
            completeAtMillis = now;
            // The vanilla layer stays suppressed for at least two seconds, or for the fade plus
            // half a second: a 1000 ms fade gives 2000 ms, and a 3000 ms fade gives 3500 ms.
            overrideVanillaUntilMillis = now
                    + Math.max(2_000, SleepTimeSimulation.progressBarFadeMillis() + 500);
        } else {
            completeAtMillis = 0L;
        }
    }

    public static boolean shouldReplaceVanillaOverlay() {
        // Replacement applies only when the darkness effect is enabled; otherwise vanilla draws
        // its own overlay.
        if (!SleepTimeSimulation.useSleepDarknessEffect())
            return false;
        Minecraft minecraft = Minecraft.getInstance();
        return active
                || System.currentTimeMillis() < overrideVanillaUntilMillis
                || minecraft.player != null && minecraft.player.isSleeping();
    }

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Only the vanilla sleep layer is cancelled; all other layers draw as usual.
        if (event.getName().equals(VanillaGuiLayers.SLEEP_OVERLAY) && shouldReplaceVanillaOverlay())
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogOut(ClientPlayerNetworkEvent.LoggingOut event) {
        active = false;
        completeAtMillis = 0;
        overrideVanillaUntilMillis = 0;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active)
            return;
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player or level there is nothing to draw over, so the overlay turns off.
        if (minecraft.player == null || minecraft.level == null) {
            active = false;
            return;
        }
        long nowNanos = System.nanoTime();
        if (lastFrameNanos != 0L) {
            // Frame-rate-independent exponential easing, with the step capped at 250 ms so a stall
            // cannot snap the bar. With a 16 ms frame and 160 ms smoothing, blend is about 0.095,
            // so the display closes about 9.5% of the remaining gap.
            double elapsedMillis = Math.min(250.0, (nowNanos - lastFrameNanos) / 1_000_000.0);
            double blend = 1.0 - Math.exp(-elapsedMillis / SleepTimeSimulation.progressSmoothingMillis());
            displayedProgress += (targetProgress - displayedProgress) * (float) blend;
        }
        lastFrameNanos = nowNanos;

        long nowMillis = System.currentTimeMillis();
        float barOpacity = 1f;
        if (completeAtMillis != 0L) {
            long fadeElapsed = nowMillis - completeAtMillis;
            if (fadeElapsed > 0L) {
                // Opacity falls linearly from 1 to 0 over the fade time: 500 ms into a 1000 ms
                // fade gives 0.5.
                barOpacity = Math.max(0f, 1f - (float) fadeElapsed / SleepTimeSimulation.progressBarFadeMillis());
            }
            if (barOpacity <= 0f) {
                active = false;
                return;
            }
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        if (SleepTimeSimulation.useSleepDarknessEffect()) {
            // Darkness rises to its peak halfway through and fades out again by the end
            double phase = Math.PI * displayedProgress / 100.0;
            // At 100% the sine is zero, so a completed run leaves no darkness. The rounded value
            // goes straight into the alpha byte of a dark blue-grey fill.
            int alpha = (int) Math.round(
                    SleepTimeSimulation.sleepOverlayMaxOpacity() * Math.max(0.0, Math.sin(phase)));
            if (alpha > 0) {
                graphics.fill(0, 0, screenWidth, screenHeight, (alpha << 24) | 0x101020);
            }
        }
        if (!SleepTimeSimulation.showProgressBar() || minecraft.options.hideGui)
            return;

        int x = (screenWidth - WIDTH) / 2;
        // The bar is centred horizontally, 64 scaled pixels above the bottom, with a one-pixel
        // border drawn around it first.
        int y = screenHeight - 64;
        graphics.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, withOpacity(0xB0000000, barOpacity));
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, withOpacity(0xFF343A40, barOpacity));
        // The fill spans the 180-pixel inner width, so 50% fills 90 pixels.
        int filled = Math.round((WIDTH - 2) * displayedProgress / 100f);
        graphics.fill(x + 1, y + 1, x + 1 + filled, y + HEIGHT - 1, withOpacity(0xFF63C9E8, barOpacity));

        Component label = Component.literal("Night " + Math.round(displayedProgress) + "%");
        // The label is skipped once it is almost fully faded.
        if (barOpacity > 0.03f) {
            graphics.drawString(minecraft.font, label,
                    x + (WIDTH - minecraft.font.width(label)) / 2,
                    y - 12,
                    withOpacity(0xFFFFFFFF, barOpacity),
                    true);
        }
    }

    /**
     * Scales the colour's own alpha and keeps its RGB: 0xB0 (176) at opacity 0.5 becomes 88.
     */
    private static int withOpacity(int color, float opacity) {
        int alpha = Math.round((color >>> 24) * opacity);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
