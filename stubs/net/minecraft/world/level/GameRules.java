// Stand-in for the host: the two game rules the sleep check reads.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final Key<Boolean> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<Integer> RULE_PLAYERS_SLEEPING_PERCENTAGE = new Key<>("playersSleepingPercentage", 100);
    private final Map<Key<?>, Object> values = new HashMap<>();

    public record Key<T>(String name, T defaultValue) {
    }

    public boolean getBoolean(Key<Boolean> key) {
        return get(key);
    }

    public int getInt(Key<Integer> key) {
        return get(key);
    }

    /**
     * The game has no such setter; a rule changes through the value getRule returns.
     */
    public <T> void set(Key<T> key, T value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Key<T> key) {
        return (T) values.getOrDefault(key, key.defaultValue());
    }
}
