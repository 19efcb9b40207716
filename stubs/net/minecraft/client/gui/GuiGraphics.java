// Stand-in for the host: draws the GUI into an image, each colour blended by its alpha.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        graphics = image.createGraphics();
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** y is the top of the text; the shadow is the colour at a quarter brightness, one pixel down and right. */
    public int drawString(Minecraft.Font font, Component text, int x, int y, int argb, boolean shadow) {
        graphics.setFont(font.awtFont);
        int baseline = y + graphics.getFontMetrics().getAscent();
        if (shadow) {
            graphics.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            graphics.drawString(text.getString(), x + 1, baseline + 1);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text.getString(), x, baseline);
        return x + font.width(text);
    }
}
