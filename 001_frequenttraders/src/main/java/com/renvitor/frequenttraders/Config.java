/*
 * Declares the mod's settings as a NeoForge config spec with three named sections: spawn timing
 * and starting chance, chance growth and radius, and llama, multi-trader and message toggles. The
 * static block builds the spec once, when the class is first loaded. It then exposes both the
 * built spec, for registration, and the typed value handles that other code reads.
 */
package com.renvitor.frequenttraders;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    /**
     * Built schema that FrequentTraders hands to registerConfig; it describes the keys, defaults
     * and ranges but holds no loaded values itself.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Typed handles, one per setting, that return the value from the loaded file once the config
     * has been read.
     */
    public static final ConfigValues CONFIG;

    static {
        // configure runs the ConfigValues constructor with this builder, then builds the spec from
        // everything it defined; the left side is that instance and the right side is the spec.
        Pair<ConfigValues, ModConfigSpec> pair = new ModConfigSpec.Builder()
            .configure(ConfigValues::new);
        SPEC = pair.getRight();
        CONFIG = pair.getLeft();
    }

    public static class ConfigValues {

        // Spawn settings
        public final ModConfigSpec.IntValue minutesBetweenSpawns;
        public final ModConfigSpec.IntValue baseSpawnChance;
        public final ModConfigSpec.IntValue maximumSpawnChance;
        public final ModConfigSpec.IntValue chanceIncreasePerFail;
        public final ModConfigSpec.IntValue spawnRadius;

        // Trader options
        public final ModConfigSpec.BooleanValue spawnLlamas;
        public final ModConfigSpec.IntValue numberOfLlamas;
        public final ModConfigSpec.BooleanValue allowMultipleTraders;
        public final ModConfigSpec.BooleanValue showSpawnMessage;

        /**
         * Each push opens a named TOML table that must be closed by the matching pop, so keys end
         * up under paths such as "Basic Settings.minutesBetweenSpawns".
         */
        public ConfigValues(ModConfigSpec.Builder builder) {
            builder.push("Basic Settings");
            builder.comment("These are the main settings you'll want to adjust!");
            builder.comment("Vanilla: Trader spawns every 20 minutes with 25% chance");
            
            // Accepted range is 1 to 120 minutes with a default of 5, so a zero interval cannot be
            // configured.
            minutesBetweenSpawns = builder
                .comment("")
                .comment("How many REAL MINUTES between spawn attempts?")
                .comment("Vanilla = 20 minutes | Recommended = 5-10 minutes")
                .comment("Lower = More frequent attempts")
                .defineInRange("minutesBetweenSpawns", 5, 1, 120);
            
            // Percent from 1 to 100, default 75; zero is excluded, so the starting chance is never
            // configured as impossible.
            baseSpawnChance = builder
                .comment("")
                .comment("What's the starting chance (%) for trader to spawn?")
                .comment("Vanilla = 25% | Recommended = 50-75%")
                .comment("Higher = More likely to spawn")
                .defineInRange("baseSpawnChance", 75, 1, 100);
            
            builder.pop();

            builder.push("Advanced Settings");
            builder.comment("Fine-tune the spawn mechanics here");
            
            // Bounded to 1 to 100 on its own, with no check against baseSpawnChance in this class.
            maximumSpawnChance = builder
                .comment("")
                .comment("Maximum spawn chance (%) after multiple failures")
                .comment("Vanilla = 75% | Recommended = 100%")
                .defineInRange("maximumSpawnChance", 100, 1, 100);
            
            chanceIncreasePerFail = builder
                .comment("")
                .comment("How much to increase chance (%) after each failed spawn?")
                .comment("Vanilla = 25% | Recommended = 25-50%")
                .comment("If spawn fails, chance increases by this amount next time")
                .defineInRange("chanceIncreasePerFail", 25, 1, 100);
            
            // Blocks from the player, limited to 16 to 128, default 48.
            spawnRadius = builder
                .comment("")
                .comment("How many blocks away from player can trader spawn?")
                .comment("Vanilla = 48 blocks | Recommended = 48 blocks")
                .defineInRange("spawnRadius", 48, 16, 128);
            
            builder.pop();

            builder.push("Extra Options");
            builder.comment("Additional features and toggles");
            
            spawnLlamas = builder
                .comment("")
                .comment("Should llamas spawn with the trader?")
                .comment("true = Spawn with llamas | false = No llamas")
                .define("spawnLlamas", true);
            
            // Range 0 to 10, default 2; this count sits alongside the separate spawnLlamas toggle.
            numberOfLlamas = builder
                .comment("")
                .comment("How many llamas should spawn with trader?")
                .comment("Vanilla = 2 llamas")
                .defineInRange("numberOfLlamas", 2, 0, 10);

            allowMultipleTraders = builder
                .comment("")
                .comment("Allow multiple traders in world at once?")
                .comment("false = Only 1 trader at a time (vanilla)")
                .comment("true = Multiple traders can exist")
                .define("allowMultipleTraders", false);

            showSpawnMessage = builder
                .comment("")
                .comment("Show console message when trader spawns?")
                .comment("Useful for debugging")
                .define("showSpawnMessage", true);
            
            builder.pop();
        }
    }
}
