// Stand-in for the host: a config spec whose values each have a comment, a default and the values it
// allows; a value of the wrong type or out of range falls back to its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(CommentedConfig config) {
        values.forEach(value -> value.load(config));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(), path, defaultValue, raw -> Arrays.stream(
                defaultValue.getDeclaringClass().getEnumConstants()).filter(v -> v.name().equals(raw)).findFirst().orElse(null));
        }

        private <T, V extends ConfigValue<T>> V add(V value, String path, T defaultValue, Function<Object, T> parse) {
            value.path = path;
            value.comment = comment;
            value.defaultValue = defaultValue;
            value.parse = parse;
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        String path;
        String comment;
        T defaultValue;
        Function<Object, T> parse;
        private T value;

        @Override
        public T get() {
            // Before load this gives null in this stub, unlike NeoForge, whose get throws while
            // the config is not yet loaded.
            return value;
        }

        public void set(T value) {
            // Only the held value changes here; NeoForge's set also writes the value into the
            // loaded config, so a later save keeps it.
            this.value = value;
        }

        private void load(CommentedConfig config) {
            T read = parse.apply(config.get(path));
            value = read != null ? read : defaultValue;
            config.set(path, value instanceof Enum<?> e ? e.name() : value);
            config.setComment(path, " " + comment);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
    }
}
