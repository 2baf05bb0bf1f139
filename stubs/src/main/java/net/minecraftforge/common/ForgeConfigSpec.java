// Stand-in of Forge's ForgeConfigSpec: the ModConfigSpec stand-in under Forge's name, with defineList.
package net.minecraftforge.common;

import java.util.List;
import java.util.function.Predicate;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ForgeConfigSpec extends ModConfigSpec {
    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        super(values);
    }

    public static class Builder extends ModConfigSpec.Builder {
        @Override
        public Builder comment(String line) {
            super.comment(line);
            return this;
        }

        // a list is valid when every element passes the validator
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return this.<List<? extends T>>define(name, defaultValue,
                value -> value instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        @Override
        protected ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }
}
