/*
 * Checks which dimensions get wandering traders, and that each dimension keeps its own failure
 * count, by starting a game with a config text and a player's dimension, ticking it minute by
 * minute and counting WanderingTrader entities per level. Each config starts from EVERY_MINUTE,
 * and a test adds its own keys under the Dimension Settings section. The start, tick, all, logOf
 * and configFile helpers come from FrequentTradersTest and all use the one temporary game folder,
 * so a second start in a test runs on the same folder. The failure-count test gives each level a
 * fixed roll, so the outcome of every attempt is known in advance.
 */
package com.renvitor.frequenttraders;

import static com.renvitor.frequenttraders.FrequentTradersTest.all;
import static com.renvitor.frequenttraders.FrequentTradersTest.configFile;
import static com.renvitor.frequenttraders.FrequentTradersTest.logOf;
import static com.renvitor.frequenttraders.FrequentTradersTest.start;
import static com.renvitor.frequenttraders.FrequentTradersTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The dimension rules of this edition: which dimensions get traders, and a failure count for each.
class DimensionSettingsTest {
    /**
     * Ticks in one minute of game time, at twenty ticks a second; 3 * MINUTE is 3600 ticks, three
     * spawn intervals at minutesBetweenSpawns = 1.
     */
    private static final int MINUTE = 1200;
    private static final String NETHER = "minecraft:the_nether";
    // a spawn at the first attempt, one minute in, with these dimension settings
    private static final String EVERY_MINUTE = "[\"Basic Settings\"]\nminutesBetweenSpawns = 1\nbaseSpawnChance = 100\n"
        + "[\"Dimension Settings\"]\n";

    @TempDir
    Path game;

    /**
     * Counts wandering traders in the level with the given id; the server gives null for an id
     * that is not one of its levels.
     */
    private static int traders(MinecraftServer server, String dimension) {
        return all(server.getLevel(dimension), WanderingTrader.class).size();
    }

    @Test
    void spawnsOnlyInAllowedDimensions() throws Exception {
        MinecraftServer server = start(game, EVERY_MINUTE, NETHER);
        tick(server, 3 * MINUTE);
        // Summed, so a trader in either level fails the test.
        assertEquals(0, traders(server, NETHER) + traders(server, "minecraft:overworld"));

        // A second start on the same game folder, with the player in the end, which only
        // spawnInAllDimensions lets in.
        server = start(game, EVERY_MINUTE + "spawnInAllDimensions = true\n", "minecraft:the_end");
        tick(server, MINUTE);
        assertEquals(1, traders(server, "minecraft:the_end"));
    }

    @Test
    void listedNetherGetsATraderNearItsPlayer() throws Throwable {
        MinecraftServer server = start(game, EVERY_MINUTE + "dimensionWhitelist = [\"minecraft:overworld\", \"" + NETHER + "\"]\n", NETHER);
        // logOf returns what was logged while the ticks ran, for the spawn message check below.
        String log = logOf(() -> tick(server, MINUTE));

        List<WanderingTrader> traders = all(server.getLevel(NETHER), WanderingTrader.class);
        assertEquals(1, traders.size());
        BlockPos pos = traders.get(0).blockPosition();
        // Only x and z are checked, each within 48 blocks of 0; the position is the failure
        // message.
        assertTrue(Math.abs(pos.getX()) <= 48 && Math.abs(pos.getZ()) <= 48, pos.toString());
        assertTrue(log.contains("Spawned Wandering Trader in [" + NETHER + "]"), log);
    }

    @Test
    void whitelistWithAnEntryWithoutColonFallsBackToTheDefault() throws Exception {
        // The entry "the_end" has no namespace, so the whole list is refused and the default
        // replaces it, not just that entry.
        MinecraftServer server = start(game, EVERY_MINUTE + "dimensionWhitelist = [\"" + NETHER + "\", \"the_end\"]\n", NETHER);
        tick(server, 3 * MINUTE);
        assertEquals(0, traders(server, NETHER));
        // The default that replaced the refused list is also written back to the config file.
        assertTrue(Files.readString(configFile(game)).contains("dimensionWhitelist = [\"minecraft:overworld\"]"));
    }

    @Test
    void countsFailuresForEachDimensionOnItsOwn() throws Exception {
        MinecraftServer server = start(game, "[\"Basic Settings\"]\nminutesBetweenSpawns = 1\nbaseSpawnChance = 10\n"
            + "[\"Dimension Settings\"]\ndimensionWhitelist = [\"minecraft:overworld\", \"" + NETHER + "\"]\n", NETHER);
        // A player in the overworld as well, so that the overworld has a player of its own.
        ServerPlayer player = new ServerPlayer();
        server.overworld().players().add(player);
        // the overworld's rolls fail until its chance is 100; the nether's roll of 60 passes at its chance 85,
        // its fourth attempt, but at its second if the overworld's failures counted there too
        server.overworld().random = rolling(99);
        server.getLevel(NETHER).random = rolling(60);
        // Three minutes give the nether three failed attempts, so it has no trader yet.
        tick(server, 3 * MINUTE);
        assertEquals(0, traders(server, NETHER));
        tick(server, MINUTE);
        assertEquals(1, traders(server, NETHER));
    }

    /**
     * A Random whose nextInt(100) always gives roll and every other bound 0, so each chance roll
     * is fixed and, for example, getRandomPlayer's nextInt(1) picks the first player; methods
     * other than nextInt(int) stay random.
     */
    private static Random rolling(int roll) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return bound == 100 ? roll : 0;
            }
        };
    }
}
