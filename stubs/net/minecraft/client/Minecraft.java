// Stand-in for the host: the one client of this JVM, with what the overlay reads of it, and a call
// that draws one GUI frame into an image.
package net.minecraft.client;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window();
    public Player player;
    public Level level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Vanilla's sleep darkness, unless its layer is cancelled, then what mods draw after the GUI. */
    public BufferedImage renderGui() {
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.SLEEP_OVERLAY)).isCanceled()
            && player != null && player.isSleeping()) {
            // Grows with the time in bed, to its full 220 after 100 ticks.
            int alpha = 220 * Math.min(player.getSleepTimer(), 100) / 100;
            graphics.fill(0, 0, image.getWidth(), image.getHeight(), alpha << 24 | 0x101020);
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return image;
    }

    public void disconnect() {
        player = null;
        level = null;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    public static class Options {
        public boolean hideGui;
    }

    public static class Font {
        public final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);

        private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
            .getFontMetrics(awtFont);

        public int width(FormattedText text) {
            return metrics.stringWidth(text.getString());
        }
    }

    /** A 854 by 480 window at GUI scale 2. */
    public static class Window {
        public int getGuiScaledWidth() {
            return 427;
        }

        public int getGuiScaledHeight() {
            return 240;
        }
    }
}
