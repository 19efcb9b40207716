/*
 * Checks the client's sleep overlay by sending progress packets straight to Alex and reading
 * pixels back from GUI frames the client draws into images. Each test joins the client as Alex in
 * the shared overworld and disconnects afterwards, which also clears any progress the overlay
 * still holds; hideGui is reset so the next test draws. Smoothing and fading run on wall-clock
 * milliseconds, so frameAfter sleeps real time before drawing, and each test shortens those
 * settings through the inherited set helper.
 */
package com.brirolix.sleeptimesimulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirolix.sleeptimesimulation.network.SleepProgressNetwork;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Frames of the stand-in client's 427 by 240 GUI; the bar's track starts at x 123, y 177. */
class SleepProgressOverlayTest extends HostTest {
    private final Minecraft client = Minecraft.getInstance();

    @BeforeEach
    void join() {
        client.player = alex;
        client.level = overworld;
    }

    @AfterEach
    void leave() {
        client.disconnect();
        client.options.hideGui = false;
    }

    private BufferedImage frameAfter(int millis) throws InterruptedException {
        Thread.sleep(millis);
        return client.renderGui();
    }

    /** Pixels of the track whose green is the fill's (0xC9) rather than the track's (0x3A), at any opacity near full. */
    private static int filled(BufferedImage frame) {
        int filled = 0;
        // The track spans 180 pixels, x 123 to 302, so 50 of 100 should fill 90 of them, as the
        // first test expects.
        for (int x = 123; x < 303; x++) {
            filled += (frame.getRGB(x, 180) >> 8 & 0xFF) > 0x80 ? 1 : 0;
        }
        return filled;
    }

    private static int darkness(BufferedImage frame) {
        // Alpha of the top-left corner, far from the bar and its label, so only the full-screen
        // darkness shows there.
        return frame.getRGB(0, 0) >>> 24;
    }

    @Test
    void barShowsTheNightAboveTheHotbar() throws Exception {
        set("PROGRESS_SMOOTHING_MILLIS", 16);
        SleepProgressNetwork.send(alex, 50, 100, false);
        // This first frame starts the smoothing; the 150 ms wait, far past the 16 ms setting, lets
        // the bar settle on the packet's value.
        client.renderGui();
        BufferedImage frame = frameAfter(150);
        assertEquals(90, filled(frame));
        // x 300 lies beyond the halfway fill, so it must show the bare, fully opaque track colour.
        assertEquals(0xFF343A40, frame.getRGB(300, 180));
        int label = 0;
        // White pixels in the twelve rows above the track count as the label's text; any count
        // above zero passes.
        for (int y = 164; y < 176; y++) {
            for (int x = 122; x < 304; x++) {
                label += frame.getRGB(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        assertTrue(label > 0);

        set("SHOW_PROGRESS_BAR", false);
        // With the bar turned off the darkness is still drawn, so the two are separate.
        frame = client.renderGui();
        assertEquals(0, filled(frame));
        assertTrue(darkness(frame) > 0);
        set("SHOW_PROGRESS_BAR", true);
        // hideGui hides the bar even with the setting back on.
        client.options.hideGui = true;
        assertEquals(0, filled(client.renderGui()));
    }

    @Test
    void darknessPeaksHalfwayThroughTheNight() throws Exception {
        set("PROGRESS_SMOOTHING_MILLIS", 16);
        set("SLEEP_OVERLAY_MAX_OPACITY", 200);
        SleepProgressNetwork.send(alex, 0, 100, false);
        // Darkness is 0 at the start of the night, reaches the configured 200 at halfway, and
        // drops to 0 at once when a packet marks the night complete.
        assertEquals(0, darkness(client.renderGui()));
        SleepProgressNetwork.send(alex, 50, 100, false);
        assertEquals(200, darkness(frameAfter(150)));
        SleepProgressNetwork.send(alex, 100, 100, true);
        assertEquals(0, darkness(client.renderGui()));
    }

    @Test
    void barFollowsThePacketsSmoothlyThenFades() throws Exception {
        set("PROGRESS_SMOOTHING_MILLIS", 1000);
        set("PROGRESS_BAR_FADE_MILLIS", 1000);
        SleepProgressNetwork.send(alex, 0, 100, false);
        client.renderGui();
        SleepProgressNetwork.send(alex, 100, 100, false);
        // A tenth of the way into 1000 ms of smoothing, the bar has left zero but is not yet
        // halfway.
        int filled = filled(frameAfter(100));
        assertTrue(filled > 0 && filled < 90);

        SleepProgressNetwork.send(alex, 100, 100, true);
        // The completing packet fills all 180 pixels at once, without smoothing.
        assertEquals(180, filled(client.renderGui()));
        int fading = frameAfter(300).getRGB(200, 180) >>> 24;
        assertTrue(fading > 0 && fading < 255);
        // After 1100 ms, past the 1000 ms fade, the pixel is fully transparent.
        assertEquals(0, frameAfter(800).getRGB(200, 180));

        SleepProgressNetwork.send(alex, 30, 100, false);
        // A total of 0 clears the bar at once, as disconnecting does below.
        SleepProgressNetwork.send(alex, 0, 0, false);
        assertEquals(0, client.renderGui().getRGB(200, 180));
        SleepProgressNetwork.send(alex, 30, 100, false);
        client.disconnect();
        join();
        assertEquals(0, client.renderGui().getRGB(200, 180));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void vanillaSleepDarknessIsReplacedUnlessSetOtherwise(boolean useSleepDarknessEffect) throws Exception {
        set("PROGRESS_SMOOTHING_MILLIS", 16);
        set("USE_SLEEP_DARKNESS_EFFECT", useSleepDarknessEffect);
        // Sleeping makes the client draw vanilla's darkness layer unless the mod cancels it.
        sleep(alex);
        SleepProgressNetwork.send(alex, 50, 100, false);
        client.renderGui();
        // Vanilla's full darkness after 100 ticks in bed is 220; the mod's at half the night is 170.
        assertEquals(useSleepDarknessEffect ? 170 : 220, darkness(frameAfter(150)));
    }
}
