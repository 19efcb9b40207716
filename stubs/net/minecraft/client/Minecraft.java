// Stand-in for the host: the one client of this JVM, with what the overlay reads of it.
package net.minecraft.client;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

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

    public static class Options {
        public boolean hideGui;
    }

    public static class Font {
        public int width(FormattedText text) {
            return 0;
        }
    }

    public static class Window {
        public int getGuiScaledWidth() {
            return 0;
        }

        public int getGuiScaledHeight() {
            return 0;
        }
    }
}
