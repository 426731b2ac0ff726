// Stand-in for NeoForge: config values declared by path, read from a night-config file; a missing or invalid value gives the default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void acceptConfig(Config config) {
        for (ConfigValue<?> value : values) value.load(config);
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> parser;
        private T value;

        /** parser gives null for a value of the wrong type or out of range. */
        ConfigValue(List<String> path, T defaultValue, Function<Object, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        void load(Config config) {
            T parsed = parser.apply(config.get(path));
            value = parsed != null ? parsed : defaultValue;
        }

        public T get() {
            // Before any acceptConfig this returns the default, where NeoForge throws because no
            // config is loaded yet.
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class Builder {
        private final List<String> group = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** The stand-in writes no config file, so comments are dropped. */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String name) {
            group.add(name);
            return this;
        }

        public Builder pop() {
            // Popping at top level throws IndexOutOfBoundsException here, where NeoForge rejects
            // it with IllegalArgumentException.
            group.remove(group.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue,
                    raw -> defaultValue.getClass().isInstance(raw) ? (T) raw : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(group);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
