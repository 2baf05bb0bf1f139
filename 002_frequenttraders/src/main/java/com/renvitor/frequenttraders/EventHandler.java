/*
 * Runs a periodic, chance-based Wandering Trader spawner on the server and logs trader arrivals. A
 * shared tick counter fires an attempt after the configured number of minutes, and each attempt
 * visits every dimension allowed by the whitelist that has players in it. Each dimension keeps its
 * own count of consecutive failed attempts, which raises its chance on the next round and resets
 * to zero on success or when a trader is already present. Finding a spot tries random ground near
 * a random player first and then a fallback close to that player. Spawning places the trader and
 * then leashes llamas to it.
 */
package com.renvitor.frequenttraders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The counter and the failure map are instance fields, so this state is kept in the registered
 * handler object and shared across all dimensions and ticks.
 */
public class EventHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("FrequentTraders");
    private int tickCounter = 0;
    /**
     * Keyed by dimension ID strings such as "minecraft:overworld". A missing key counts as zero
     * failures.
     */
    private final Map<String, Integer> failedSpawnAttempts = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase of the server tick counts, so the counter advances once per tick.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        // With nobody online the counter is frozen, not reset, so offline time never brings an
        // attempt closer.
        if (event.getServer() == null || event.getServer().getPlayerCount() == 0) return;

        tickCounter++;

        // The config is re-read on every tick. If the delay is lowered below the current count,
        // the >= test fires on the next tick.
        int delayInTicks = Config.CONFIG.minutesBetweenSpawns.get() * 1200;
        if (tickCounter >= delayInTicks) {
            tickCounter = 0;

            for (ServerLevel level : event.getServer().getAllLevels()) {
                if (!isAllowedDimension(level)) continue;

                // An allowed dimension with no players is skipped for this round, and its failure
                // count is left as it was.
                if (!level.players().isEmpty()) {
                    attemptSpawnWanderingTrader(level);
                }
            }
        }
    }

    /**
     * Returns true if the given level's dimension is in the whitelist,
     * or if spawnInAllDimensions is enabled.
     */
    private boolean isAllowedDimension(ServerLevel level) {
        if (Config.CONFIG.spawnInAllDimensions.get()) return true;

        // ResourceLocation.toString gives the namespace:path form that whitelist entries are
        // compared against. An empty whitelist allows nothing unless spawnInAllDimensions is on.
        String dimId = level.dimension().location().toString();
        List<? extends String> whitelist = Config.CONFIG.dimensionWhitelist.get();

        for (String entry : whitelist) {
            if (entry.trim().equalsIgnoreCase(dimId)) return true;
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Fires for every trader joining a server level, including ones spawned outside this
        // handler, so the log also reports those.
        if (event.getEntity() instanceof WanderingTrader && !event.getLevel().isClientSide()) {
            if (Config.CONFIG.showSpawnMessage.get()) {
                String dimId = event.getLevel().dimension().location().toString();
                LOGGER.info("Wandering Trader detected in dimension: [{}]", dimId);
            }
        }
    }

    private void attemptSpawnWanderingTrader(ServerLevel level) {
        String dimId = level.dimension().location().toString();
        int failures = failedSpawnAttempts.getOrDefault(dimId, 0);

        try {
            // The box spans the whole horizontal world range between y -64 and 320, so in practice
            // it finds any living trader in loaded parts of the dimension.
            List<WanderingTrader> existingTraders = level.getEntitiesOfClass(
                WanderingTrader.class,
                new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000),
                trader -> trader != null && trader.isAlive()
            );

            if (!existingTraders.isEmpty() && !Config.CONFIG.allowMultipleTraders.get()) {
                failedSpawnAttempts.put(dimId, 0);
                return;
            }

            // Calculate spawn chance
            int baseChance = Config.CONFIG.baseSpawnChance.get();
            int increase = Config.CONFIG.chanceIncreasePerFail.get();
            int maxChance = Config.CONFIG.maximumSpawnChance.get();
            // Example with defaults after two failures: min(75 + 2*25, 100) = 100. nextInt(100)
            // yields 0 to 99, so a chance of 100 always passes.
            int currentChance = Math.min(baseChance + (failures * increase), maxChance);

            boolean shouldSpawn = level.random.nextInt(100) < currentChance;

            if (shouldSpawn) {
                ServerPlayer randomPlayer = level.getRandomPlayer();
                // No player to spawn near counts as a failure, which raises the chance for the
                // next round.
                if (randomPlayer == null) {
                    failedSpawnAttempts.put(dimId, failures + 1);
                    return;
                }

                BlockPos playerPos = randomPlayer.blockPosition();
                BlockPos spawnPos = findSpawnPosition(level, playerPos);

                if (spawnPos != null) {
                    spawnTraderWithLlamas(level, spawnPos);
                    failedSpawnAttempts.put(dimId, 0);

                    if (Config.CONFIG.showSpawnMessage.get()) {
                        LOGGER.info("Spawned Wandering Trader in [{}] at {}", dimId, spawnPos);
                    }
                } else {
                    failedSpawnAttempts.put(dimId, failures + 1);
                }
            } else {
                failedSpawnAttempts.put(dimId, failures + 1);
            }

        } catch (Exception e) {
            LOGGER.error("Error spawning trader in dimension [{}]", dimId, e);
        }
    }

    /**
     * Returns the first position with a solid block below and two air blocks, at the spot and
     * above it, for the trader to stand in, or null when none of the eleven candidates qualifies.
     */
    private BlockPos findSpawnPosition(ServerLevel level, BlockPos playerPos) {
        int searchRadius = Config.CONFIG.spawnRadius.get();

        for (int attempt = 0; attempt < 10; attempt++) {
            int xOffset = level.random.nextInt(searchRadius * 2) - searchRadius;
            int zOffset = level.random.nextInt(searchRadius * 2) - searchRadius;
            BlockPos testPos = playerPos.offset(xOffset, 0, zOffset);
            // MOTION_BLOCKING_NO_LEAVES returns the first position above the highest
            // motion-blocking non-leaf block, so the new Y ignores the player's height.
            BlockPos groundPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, testPos);

            try {
                if (level.getBlockState(groundPos.below()).isSolid() &&
                    level.getBlockState(groundPos).isAir() &&
                    level.getBlockState(groundPos.above()).isAir()) {
                    return groundPos;
                }
            } catch (Exception e) {
                // A candidate whose block check throws is skipped like one that fails the check.
                continue;
            }
        }

        // No suitable ground found: fall back to a spot near the player, if it passes the same check
        BlockPos fallbackPos = playerPos.offset(level.random.nextInt(10) - 5, 0, level.random.nextInt(10) - 5);
        if (level.getBlockState(fallbackPos.below()).isSolid() &&
            level.getBlockState(fallbackPos).isAir() &&
            level.getBlockState(fallbackPos.above()).isAir()) {
            return fallbackPos;
        }
        return null;
    }

    private void spawnTraderWithLlamas(ServerLevel level, BlockPos pos) {
        try {
            WanderingTrader trader = EntityType.WANDERING_TRADER.create(level);
            if (trader == null) return;

            // The 0.5 offsets centre the entity on the block. The despawn delay of 48,000 ticks is
            // 40 minutes at 20 ticks per second.
            trader.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            trader.setDespawnDelay(48000);
            trader.setWanderTarget(pos);
            // The trader is added before any llama so the llamas have a spawned entity to be
            // leashed to.
            level.addFreshEntity(trader);

            if (Config.CONFIG.spawnLlamas.get()) {
                int llamaCount = Config.CONFIG.numberOfLlamas.get();

                for (int i = 0; i < llamaCount; i++) {
                    TraderLlama llama = EntityType.TRADER_LLAMA.create(level);
                    if (llama != null) {
                        // Offsets run from -2 to 1 on each axis, and each llama gets its own
                        // heightmap ground, so its height can differ from the trader's.
                        BlockPos llamaPos = pos.offset(
                            level.random.nextInt(4) - 2,
                            0,
                            level.random.nextInt(4) - 2
                        );
                        BlockPos llamaGround = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, llamaPos);
                        llama.moveTo(llamaGround.getX() + 0.5, llamaGround.getY(), llamaGround.getZ() + 0.5, 0.0F, 0.0F);
                        llama.setLeashedTo(trader, true);
                        level.addFreshEntity(llama);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to spawn wandering trader or llamas", e);
        }
    }
}
