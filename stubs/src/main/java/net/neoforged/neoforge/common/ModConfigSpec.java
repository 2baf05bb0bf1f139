// Stand-in of NeoForge's ModConfigSpec: the settings that a mod defines, kept in a TOML file through night-config.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    protected ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Reads the file (empty when missing), puts each missing or invalid value back to its default,
    // and writes the file again with every value under its section and its comment lines.
    public void load(Path file) {
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.set(config.get(value.path));
                config.set(value.path, value.get());
                config.setComment(value.path, value.comment);
            }
            // Saved on every load here, unlike NeoForge, which writes the file only when some
            // value had to be corrected.
            config.save();
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        // the value takes the builder's section and the comment lines gathered since the last value
        ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> validator) {
            this.path = new ArrayList<>(builder.path);
            this.path.add(name);
            this.comment = String.join("\n", builder.comment);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
            builder.comment.clear();
            builder.values.add(this);
        }

        @SuppressWarnings("unchecked")
        private void set(Object read) {
            value = validator.test(read) ? (T) read : defaultValue;
        }

        /**
         * Gives the default before load runs, unlike NeoForge, which refuses to read a value
         * before its config is loaded.
         */
        public T get() {
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue, value -> value instanceof Boolean);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        protected final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String line) {
            comment.add(line);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(this, name, defaultValue, min, max);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(this, name, defaultValue);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return new ConfigValue<>(this, name, defaultValue, validator);
        }

        // B and S follow the caller, so that ForgeConfigSpec.Builder configures with its own types
        @SuppressWarnings("unchecked")
        public <T, B extends Builder, S extends ModConfigSpec> Pair<T, S> configure(Function<B, T> consumer) {
            T config = consumer.apply((B) this);
            return Pair.of(config, (S) build());
        }

        protected ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }
}
