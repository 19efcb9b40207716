// Stand-in for the host: the game's math helpers.
package net.minecraft.util;

public final class Mth {
    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
