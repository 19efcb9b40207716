// Stand-in for the host: the names of vanilla's GUI layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation SLEEP_OVERLAY = ResourceLocation.fromNamespaceAndPath("minecraft", "sleep_overlay");
}
