// Stand-in for the host: what the mod reads of a level.
package net.minecraft.world.level;

public abstract class Level {
    protected long dayTime;

    public boolean isClientSide() {
        return false;
    }

    public long getDayTime() {
        return dayTime;
    }
}
