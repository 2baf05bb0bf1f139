/*
 * Declares the mod's settings as a Forge config spec and exposes the resulting typed values to the
 * spawning logic. The static initializer hands a fresh builder to the ConfigValues constructor,
 * which defines every option inside named sections, and then keeps both the built spec and the
 * holder of live values. The spawning code reads each value through get() at the moment it needs
 * it, so it always sees the values currently loaded.
 */
package com.renvitor.frequenttraders;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * SPEC and CONFIG come from the same builder run, so each IntValue or BooleanValue in CONFIG is
 * backed by an entry in SPEC.
 */
public class Config {
    public static final ForgeConfigSpec SPEC;
    public static final ConfigValues CONFIG;

    static {
        // Builder.configure calls the ConfigValues constructor with the builder, then builds the
        // spec from everything defined during that call and pairs the spec with the constructed
        // object.
        final Pair<ConfigValues, ForgeConfigSpec> pair =
                new ForgeConfigSpec.Builder().configure(ConfigValues::new);
        SPEC = pair.getRight();
        CONFIG = pair.getLeft();
    }

    /**
     * Holds one field per option, and the event handler reads them on each tick or spawn attempt.
     */
    public static class ConfigValues {

        public final ForgeConfigSpec.IntValue minutesBetweenSpawns;
        public final ForgeConfigSpec.IntValue baseSpawnChance;
        public final ForgeConfigSpec.IntValue maximumSpawnChance;
        public final ForgeConfigSpec.IntValue chanceIncreasePerFail;
        public final ForgeConfigSpec.IntValue spawnRadius;
        public final ForgeConfigSpec.BooleanValue spawnLlamas;
        public final ForgeConfigSpec.IntValue numberOfLlamas;
        public final ForgeConfigSpec.BooleanValue allowMultipleTraders;
        public final ForgeConfigSpec.BooleanValue showSpawnMessage;

        // Dimension settings
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> dimensionWhitelist;
        public final ForgeConfigSpec.BooleanValue spawnInAllDimensions;

        /**
         * Each push opens a named section and each pop closes it, so every value defined in
         * between lands under that section's path. Every push here has a matching pop, which keeps
         * the four sections as siblings rather than nested.
         */
        public ConfigValues(ForgeConfigSpec.Builder builder) {
            builder.push("Basic Settings");
            builder.comment("These are the main settings you'll want to adjust!");
            builder.comment("Vanilla: Trader spawns every 20 minutes with 25% chance");

            // The spawn logic multiplies this by 1200 ticks. The range 1 to 120 therefore gives
            // delays from 1,200 to 144,000 server ticks, and the default of 5 gives 6,000.
            minutesBetweenSpawns = builder
                    .comment("")
                    .comment("How many REAL MINUTES between spawn attempts?")
                    .comment("Vanilla = 20 minutes | Recommended = 5-10 minutes")
                    .comment("Lower = More frequent attempts")
                    .defineInRange("minutesBetweenSpawns", 5, 1, 120);

            // This can be set above maximumSpawnChance. The handler takes the smaller of the two,
            // so with base 75 and max 50 the effective chance is 50.
            baseSpawnChance = builder
                    .comment("")
                    .comment("What's the starting chance (%) for trader to spawn?")
                    .comment("Vanilla = 25% | Recommended = 50-75%")
                    .comment("Higher = More likely to spawn")
                    .defineInRange("baseSpawnChance", 75, 1, 100);

            builder.pop();
            builder.push("Advanced Settings");
            builder.comment("Fine-tune the spawn mechanics here");

            // Caps the base plus the accumulated increases. At 100, an attempt whose chance
            // reaches the cap always passes the random roll.
            maximumSpawnChance = builder
                    .comment("")
                    .comment("Maximum spawn chance (%) after multiple failures")
                    .comment("Vanilla = 75% | Recommended = 100%")
                    .defineInRange("maximumSpawnChance", 100, 1, 100);

            // Multiplied by the number of consecutive failures in a dimension. With the defaults,
            // the first failure lifts the chance from 75 to 100.
            chanceIncreasePerFail = builder
                    .comment("")
                    .comment("How much to increase chance (%) after each failed spawn?")
                    .comment("Vanilla = 25% | Recommended = 25-50%")
                    .comment("If spawn fails, chance increases by this amount next time")
                    .defineInRange("chanceIncreasePerFail", 25, 1, 100);

            // Used as r in a random offset from -r to r-1 on each horizontal axis, so the default
            // 48 gives offsets from -48 to 47.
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

            // Only read when spawnLlamas is true. A value of 0 spawns no llamas even then.
            numberOfLlamas = builder
                    .comment("")
                    .comment("How many llamas should spawn with trader?")
                    .comment("Vanilla = 2 llamas")
                    .defineInRange("numberOfLlamas", 2, 0, 10);

            // When false, a live trader anywhere in the dimension blocks the attempt and resets
            // that dimension's failure count.
            allowMultipleTraders = builder
                    .comment("")
                    .comment("Allow multiple traders in world at once?")
                    .comment("false = Only 1 trader at a time (vanilla)")
                    .comment("true = Multiple traders can exist simultaneously")
                    .define("allowMultipleTraders", false);

            showSpawnMessage = builder
                    .comment("")
                    .comment("Show console message when trader spawns?")
                    .comment("Useful for debugging - shows dimension name too!")
                    .define("showSpawnMessage", true);

            builder.pop();
            builder.push("Dimension Settings");
            builder.comment("Control which dimensions Wandering Traders can spawn in.");
            builder.comment("Works with ANY dimension mod - just use the mod's dimension ID.");
            builder.comment("Format is: modid:dimensionname  (e.g. minecraft:overworld, the_midnight:midnight)");
            builder.comment("To find a dimension's ID in-game, use the command: /execute in <tab>");

            // The handler checks this before it looks at the whitelist at all.
            spawnInAllDimensions = builder
                    .comment("")
                    .comment("Set to true to spawn traders in ALL loaded dimensions automatically.")
                    .comment("This overrides dimensionWhitelist entirely - traders will appear everywhere!")
                    .comment("Great for modpacks with many dimensions.")
                    .define("spawnInAllDimensions", false);

            // The validator accepts only String elements that contain a colon. Matching against
            // real dimension IDs is done later, trimmed and ignoring case.
            dimensionWhitelist = builder
                    .comment("")
                    .comment("List of dimension IDs where traders are allowed to spawn.")
                    .comment("Only used when spawnInAllDimensions = false.")
                    .comment("")
                    .comment("Default: Only the Overworld")
                    .comment("Example with extra dimensions:")
                    .comment("  dimensionWhitelist = [")
                    .comment("      \"minecraft:overworld\",")
                    .comment("      \"the_midnight:midnight\",")
                    .comment("      \"aether:the_aether\",")
                    .comment("      \"byg:infernus\"")
                    .comment("  ]")
                    .comment("")
                    .comment("Tip: Dimension IDs are always lowercase with no spaces.")
                    .defineList(
                            "dimensionWhitelist",
                            Arrays.asList("minecraft:overworld"),
                            obj -> obj instanceof String && ((String) obj).contains(":")
                    );

            builder.pop();
        }
    }
}
