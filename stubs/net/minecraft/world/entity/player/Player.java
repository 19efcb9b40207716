// Stand-in for the host: a player who sleeps in a bed, fully asleep after 100 ticks there.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private int sleepCounter;
    private BlockPos sleepingPos;
    private boolean spectator;

    @Override
    public void tick() {
        super.tick();
        if (isSleeping() && sleepCounter < 100) {
            sleepCounter++;
        }
    }

    /**
     * Always succeeds; in the game, bed sleep can fail, for example by day or near monsters.
     */
    public boolean startSleepInBed(BlockPos pos) {
        sleepingPos = pos;
        sleepCounter = 0;
        return true;
    }

    public void stopSleeping() {
        sleepingPos = null;
        sleepCounter = 0;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public int getSleepTimer() {
        return sleepCounter;
    }

    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
