// Stand-in for the host: what the overlay draws with.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void fill(int x1, int y1, int x2, int y2, int argb) {
    }

    public int drawString(Minecraft.Font font, Component text, int x, int y, int argb, boolean shadow) {
        return x;
    }
}
