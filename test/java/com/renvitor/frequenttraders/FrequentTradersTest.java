/*
 * These tests run the mod in a whole game that Main.start builds, writing a TOML config into the
 * temporary game folder first, so any setting a test leaves out takes the mod's default. Time
 * moves only when the test calls tickServer in a loop, and 1200 ticks make one minute of spawn
 * timing. Results are read by counting living entities inside one box covering the whole world,
 * and by capturing what is printed to System.err while an action runs. The static helpers take the
 * game folder as an argument rather than using the field.
 */
package com.renvitor.frequenttraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

// The jobs that every edition shares, each in a game started as Main starts it, with a config file that the test writes.
class FrequentTradersTest {
    /**
     * Spans ±30,000,000 blocks horizontally and -64 to 320 vertically, so all() finds every entity
     * wherever it was spawned.
     */
    private static final AABB EVERYWHERE = new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000);
    /**
     * 20 ticks a second times 60 seconds is 1200 ticks.
     */
    private static final int MINUTE = 1200;
    // a spawn at the first attempt, one minute in
    private static final String EVERY_MINUTE = "[\"Basic Settings\"]\nminutesBetweenSpawns = 1\nbaseSpawnChance = 100\n";

    /**
     * JUnit gives each test a fresh folder; a test that starts twice reuses it, so the second
     * start overwrites the config file.
     */
    @TempDir
    Path game;

    private MinecraftServer start(String config) throws Exception {
        return start(game, config, "minecraft:overworld");
    }

    // starts a game with this config file, or with none when it is null, and its player in that dimension
    static MinecraftServer start(Path game, String config, String dimension) throws Exception {
        // With a null config nothing is written, so the mod itself must create the file, which the
        // defaults test then reads.
        if (config != null) {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(configFile(game), config);
        }
        return Main.start(game, FrequentTraders.class, dimension);
    }

    static Path configFile(Path game) {
        return game.resolve("config/frequenttraders-common.toml");
    }

    // what the mod logs while the action runs
    static String logOf(Executable action) throws Throwable {
        // Saved before redirecting so the finally block can restore it even when the action
        // throws; the capturing stream flushes on each write.
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.execute();
        } finally {
            System.setErr(stderr);
        }
        return log.toString();
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    static <T extends Entity> List<T> all(ServerLevel level, Class<T> type) {
        // The isAlive filter drops discarded entities, so a removed trader stops counting at once.
        return level.getEntitiesOfClass(type, EVERYWHERE, Entity::isAlive);
    }

    @Test
    void spawnsTraderOnGroundNearPlayerWithLeashedLlamas() throws Exception {
        MinecraftServer server = start(EVERY_MINUTE);
        // The first attempt comes after exactly one minute, and with a chance of 100 it always
        // spawns.
        tick(server, MINUTE);

        ServerLevel level = server.overworld();
        List<WanderingTrader> traders = all(level, WanderingTrader.class);
        assertEquals(1, traders.size());
        WanderingTrader trader = traders.get(0);
        BlockPos pos = trader.blockPosition();
        // The trader must stand in air on top of a solid block.
        assertTrue(level.getBlockState(pos.below()).isSolid() && level.getBlockState(pos).isAir(), pos.toString());
        // 48 is the default spawnRadius, checked here against the origin.
        assertTrue(Math.abs(pos.getX()) <= 48 && Math.abs(pos.getZ()) <= 48, pos.toString());
        // 48000 ticks is 40 minutes.
        assertEquals(48000, trader.getDespawnDelay());
        assertEquals(pos, trader.getWanderTarget());
        List<TraderLlama> llamas = all(level, TraderLlama.class);
        assertEquals(2, llamas.size());
        // The default of two llamas, each leashed to the spawned trader.
        llamas.forEach(llama -> assertSame(trader, llama.getLeashHolder()));
    }

    @Test
    void spawnsOnlyWhenTheMinutesHavePassed() throws Exception {
        // No minutesBetweenSpawns is given, so the default of 5 applies: 5 × 1200 − 1 = 5999 ticks
        // pass with no trader, and the 6000th tick spawns one.
        MinecraftServer server = start("[\"Basic Settings\"]\nbaseSpawnChance = 100\n");
        tick(server, 5 * MINUTE - 1);
        assertTrue(all(server.overworld(), WanderingTrader.class).isEmpty());
        tick(server, 1);
        assertEquals(1, all(server.overworld(), WanderingTrader.class).size());
    }

    @Test
    void configFileGetsEveryDefaultWhereMissingOrInvalid() throws Exception {
        start(null);
        String written = Files.readString(configFile(game));
        // The explanatory comment line is checked as well as the values.
        for (String line : List.of("minutesBetweenSpawns = 5", "baseSpawnChance = 75", "maximumSpawnChance = 100",
                "chanceIncreasePerFail = 25", "spawnRadius = 48", "spawnLlamas = true", "numberOfLlamas = 2",
                "allowMultipleTraders = false", "showSpawnMessage = true", "#How many REAL MINUTES between spawn attempts?")) {
            assertTrue(written.contains(line), line);
        }

        // A zero interval and a string where a boolean belongs are both invalid, so the rewritten
        // file must show the defaults 5 and true.
        start("[\"Basic Settings\"]\nminutesBetweenSpawns = 0\n[\"Extra Options\"]\nspawnLlamas = \"yes\"\n");
        written = Files.readString(configFile(game));
        assertTrue(written.contains("minutesBetweenSpawns = 5") && written.contains("spawnLlamas = true"), written);
    }

    @Test
    void liveTraderBlocksAnotherUnlessMultipleAreAllowed() throws Exception {
        MinecraftServer server = start(EVERY_MINUTE);
        // Three attempts, but after the first spawn the live trader blocks the next two.
        tick(server, 3 * MINUTE);
        List<WanderingTrader> traders = all(server.overworld(), WanderingTrader.class);
        assertEquals(1, traders.size());
        // Once the trader is discarded, the next minute's attempt spawns a replacement, bringing
        // the count back to one.
        traders.get(0).discard();
        tick(server, MINUTE);
        assertEquals(1, all(server.overworld(), WanderingTrader.class).size());

        server = start(EVERY_MINUTE + "[\"Extra Options\"]\nallowMultipleTraders = true\n");
        tick(server, 3 * MINUTE);
        // With multiple traders allowed, each of the three attempts adds one.
        assertEquals(3, all(server.overworld(), WanderingTrader.class).size());
    }

    @Test
    void failedRollsRaiseTheChanceUpToTheMaximum() throws Exception {
        // chances 10, 35, 60, 85: the roll of 60 passes at the fourth attempt, unless the maximum is 60
        String config = "[\"Basic Settings\"]\nminutesBetweenSpawns = 1\nbaseSpawnChance = 10\n"
            + "[\"Advanced Settings\"]\nchanceIncreasePerFail = 25\nmaximumSpawnChance = ";
        for (int maximum : new int[] {100, 60}) {
            MinecraftServer server = start(config + maximum + "\n");
            // Every nextInt(100) roll now returns 60 and any other bound returns 0, so the outcome
            // depends only on the chance; a roll passes only when it is below the chance, and 60
            // is not below 60.
            server.overworld().random = new Random() {
                @Override
                public int nextInt(int bound) {
                    return bound == 100 ? 60 : 0;
                }
            };
            // Attempts one to three, at chances 10, 35 and 60, all fail.
            tick(server, 3 * MINUTE);
            assertTrue(all(server.overworld(), WanderingTrader.class).isEmpty());
            tick(server, 5 * MINUTE);
            // With maximum 100 the fourth attempt spawns, and that live trader blocks every later
            // attempt, so the count stays 1; with maximum 60 the chance stops at 60 and no attempt
            // in eight minutes passes.
            assertEquals(maximum == 100 ? 1 : 0, all(server.overworld(), WanderingTrader.class).size());
        }
    }

    @Test
    void llamaSettingsChooseTheLlamas() throws Exception {
        // With llamas turned off, the trader still spawns but comes alone.
        MinecraftServer server = start(EVERY_MINUTE + "[\"Extra Options\"]\nspawnLlamas = false\n");
        tick(server, MINUTE);
        assertEquals(1, all(server.overworld(), WanderingTrader.class).size());
        assertTrue(all(server.overworld(), TraderLlama.class).isEmpty());

        // The llama count follows numberOfLlamas.
        server = start(EVERY_MINUTE + "[\"Extra Options\"]\nnumberOfLlamas = 5\n");
        tick(server, MINUTE);
        assertEquals(5, all(server.overworld(), TraderLlama.class).size());
    }

    @Test
    void fallsBackNearThePlayerOnlyWhereTheSpotIsClear() throws Exception {
        MinecraftServer server = start(EVERY_MINUTE + "[\"Advanced Settings\"]\nspawnRadius = 16\n");
        ServerLevel level = server.overworld();
        // The loops cover x and z from −16 to 15, the whole 16-block radius, turning the ground
        // layer into water so no solid spot is left.
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                level.setBlock(new BlockPos(x, ServerLevel.GROUND_Y - 1, z), BlockState.WATER);
            }
        }
        // the player swims: beside it is only water
        tick(server, MINUTE);
        // The player is in water, so there is no fallback spot beside it and nothing spawns.
        assertTrue(all(level, WanderingTrader.class).isEmpty());

        // the player is in a cave, two blocks high, below the water
        for (int x = -5; x < 5; x++) {
            for (int z = -5; z < 5; z++) {
                // Two air layers at y 40 and 41 form a 10 × 10 cave whose floor is solid stone.
                level.setBlock(new BlockPos(x, 40, z), BlockState.AIR);
                level.setBlock(new BlockPos(x, 41, z), BlockState.AIR);
            }
        }
        level.players().get(0).moveTo(0.5, 40, 0.5, 0, 0);
        tick(server, MINUTE);
        BlockPos pos = all(level, WanderingTrader.class).get(0).blockPosition();
        // The trader must appear inside the cave, on its floor at y 40, not anywhere on the
        // surface.
        assertTrue(Math.abs(pos.getX()) <= 5 && Math.abs(pos.getZ()) <= 5 && pos.getY() == 40, pos.toString());
    }

    @Test
    void countsNoTicksWhileNoPlayerIsOnline() throws Exception {
        MinecraftServer server = start(EVERY_MINUTE);
        List<ServerPlayer> players = server.overworld().players();
        // Removing the only player leaves nobody online for the next half minute.
        ServerPlayer player = players.remove(0);
        tick(server, MINUTE / 2);
        players.add(player);
        // The half minute without players did not count, so 1199 ticks after the player returns is
        // still too early; the 1200th spawns.
        tick(server, MINUTE - 1);
        assertTrue(all(server.overworld(), WanderingTrader.class).isEmpty());
        tick(server, 1);
        assertEquals(1, all(server.overworld(), WanderingTrader.class).size());
    }

    @Test
    void logsSpawnsAndOtherModsTradersOnlyWhenMessagesAreOn() throws Throwable {
        MinecraftServer server = start(EVERY_MINUTE);
        String log = logOf(() -> tick(server, MINUTE));
        assertTrue(log.contains("Spawned Wandering Trader"), log);
        ServerLevel level = server.overworld();
        // A trader added directly, not by the mod's own spawn, is reported as detected.
        log = logOf(() -> level.addFreshEntity(EntityType.WANDERING_TRADER.create(level)));
        assertTrue(log.contains("Wandering Trader detected"), log);

        MinecraftServer quiet = start(EVERY_MINUTE + "[\"Extra Options\"]\nshowSpawnMessage = false\n");
        log = logOf(() -> {
            tick(quiet, MINUTE);
            quiet.overworld().addFreshEntity(EntityType.WANDERING_TRADER.create(quiet.overworld()));
        });
        // Both traders exist, so turning messages off stops only the logging and neither spawn.
        assertEquals(2, all(quiet.overworld(), WanderingTrader.class).size());
        assertFalse(log.contains("Wandering Trader"), log);
    }
}
