// Stand-in for the host: posted when the sleepers of a level are about to jump the clock to newTime.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long minTime;
    private long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level;
        this.newTime = newTime;
        this.minTime = minTime;
    }

    public Level getLevel() {
        return level;
    }

    public long getNewTime() {
        return newTime;
    }

    /** Refuses (false) a time below the one the level had. */
    public boolean setTimeAddition(long newTime) {
        if (newTime < minTime) {
            return false;
        }
        this.newTime = newTime;
        return true;
    }
}
