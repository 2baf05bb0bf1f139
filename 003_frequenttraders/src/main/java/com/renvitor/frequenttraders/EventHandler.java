/*
 * Runs a timed wandering trader spawner for the overworld from the server tick. While players are
 * online each tick advances a counter; when it reaches the configured delay, an attempt checks for
 * living traders, rolls a chance that grows with consecutive failures, picks a spot near a random
 * player and adds the trader with optional leashed llamas. Both counters are fields of the single
 * registered instance, held only in memory. The join listener just logs.
 */
package com.renvitor.frequenttraders;

import java.util.List;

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

public class EventHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("FrequentTraders");

    /**
     * Advances only while at least one player is online, so time on an empty server does not count
     * toward the delay.
     */
    private int tickCounter = 0;
    private int failedSpawnAttempts = 0;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires at START and END, so keeping only END counts each server tick once.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }

        if (event.getServer() == null || event.getServer().getPlayerCount() == 0) {
            return;
        }

        tickCounter++;

        int delayInTicks = Config.CONFIG.minutesBetweenSpawns.get() * 1200; // 1200 ticks = 1 min

        // Using >= means that lowering minutesBetweenSpawns below the current count still triggers
        // on the next tick instead of never matching.
        if (tickCounter >= delayInTicks) {
            tickCounter = 0;

            ServerLevel overworld = event.getServer().overworld();
            if (overworld != null) {
                attemptSpawnWanderingTrader(overworld);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // This event tracks when traders spawn (vanilla OR from other mods!)
        if (event.getEntity() instanceof WanderingTrader && !event.getLevel().isClientSide()) {
            // Forge raises this event for traders added by this handler too, so one of its spawns
            // with messages on logs here as well.
            if (Config.CONFIG.showSpawnMessage.get()) {
                LOGGER.info("Wandering Trader detected in world (vanilla or other mod)");
            }
        }
    }

    /**
     * Any exception is logged and swallowed so it does not escape into the server tick.
     */
    private void attemptSpawnWanderingTrader(ServerLevel level) {
        try {
            // Check if traders can spawn (only 1 allowed by default)
            List<WanderingTrader> existingTraders = level.getEntitiesOfClass(
                    WanderingTrader.class,
                    new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000),
                    trader -> trader != null && trader.isAlive()
            );

            // The search box spans the whole world horizontally and heights -64 to 320; a blocked
            // attempt is not counted as a failure and resets the count, so the next attempt starts
            // from the base chance.
            if (!existingTraders.isEmpty() && !Config.CONFIG.allowMultipleTraders.get()) {
                failedSpawnAttempts = 0; // Reset counter
                return;
            }

            // Calculate spawn chance based on failures
            int baseChance = Config.CONFIG.baseSpawnChance.get();
            int increase = Config.CONFIG.chanceIncreasePerFail.get();
            int maxChance = Config.CONFIG.maximumSpawnChance.get();

            // Example with base 50, increase 20, max 100: failures 0, 1, 2, 3 give 50, 70, 90 and
            // 100, the last capped from 110.
            int currentChance = Math.min(baseChance + (failedSpawnAttempts * increase), maxChance);
            // nextInt(100) yields 0 to 99, so a chance of 100 always passes.
            boolean shouldSpawn = level.random.nextInt(100) < currentChance;

            if (shouldSpawn) {
                ServerPlayer randomPlayer = level.getRandomPlayer();
                if (randomPlayer == null) {
                    failedSpawnAttempts++;
                    return;
                }

                BlockPos playerPos = randomPlayer.blockPosition();
                BlockPos spawnPos = findSpawnPosition(level, playerPos);

                if (spawnPos != null) {
                    spawnTraderWithLlamas(level, spawnPos);
                    failedSpawnAttempts = 0; // Reset on success

                    if (Config.CONFIG.showSpawnMessage.get()) {
                        LOGGER.info("Spawned Wandering Trader at {}", spawnPos);
                    }
                } else {
                    failedSpawnAttempts++;
                }
            } else {
                failedSpawnAttempts++;
            }
        } catch (Exception e) {
            LOGGER.error("Error spawning trader", e);
        }
    }

    /**
     * Tries 10 random columns and returns the first surface position with a solid block below and
     * air at and above it; failing that it tests one spot near the player at the player's own
     * height, else null.
     */
    private BlockPos findSpawnPosition(ServerLevel level, BlockPos playerPos) {
        int searchRadius = Config.CONFIG.spawnRadius.get();

        for (int attempt = 0; attempt < 10; attempt++) {
            // For the default radius 48, nextInt(96) - 48 gives offsets -48 to 47.
            int xOffset = level.random.nextInt(searchRadius * 2) - searchRadius;
            int zOffset = level.random.nextInt(searchRadius * 2) - searchRadius;

            BlockPos testPos = playerPos.offset(xOffset, 0, zOffset);
            BlockPos groundPos = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    testPos
            );

            try {
                // Check if spawn position is valid (air above, solid below)
                if (level.getBlockState(groundPos.below()).isSolid() &&
                        level.getBlockState(groundPos).isAir() &&
                        level.getBlockState(groundPos.above()).isAir()) {
                    return groundPos;
                }
            } catch (Exception e) {
                // Try another position
                continue;
            }
        }

        // Fallback: spawn near player though maybe underground, if it passes the same check
        BlockPos fallbackPos = playerPos.offset(level.random.nextInt(10) - 5, 0, level.random.nextInt(10) - 5);
        // The fallback offset is -5 to 4 per axis and keeps the player's Y instead of a heightmap
        // height.
        if (level.getBlockState(fallbackPos.below()).isSolid() &&
            level.getBlockState(fallbackPos).isAir() &&
            level.getBlockState(fallbackPos.above()).isAir()) {
            return fallbackPos;
        }
        return null;
    }

    /**
     * The trader is added to the level before any llama is created, so each llama is leashed to an
     * entity already present.
     */
    private void spawnTraderWithLlamas(ServerLevel level, BlockPos pos) {
        try {
            // Spawn the trader
            WanderingTrader trader = EntityType.WANDERING_TRADER.create(level);
            if (trader == null) return;

            trader.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            trader.setDespawnDelay(48000); // 40 minutes
            trader.setWanderTarget(pos); // Set home position
            level.addFreshEntity(trader);

            // Spawn llamas if enabled
            if (Config.CONFIG.spawnLlamas.get()) {
                int llamaCount = Config.CONFIG.numberOfLlamas.get();
                for (int i = 0; i < llamaCount; i++) {
                    TraderLlama llama = EntityType.TRADER_LLAMA.create(level);
                    if (llama != null) {
                        // Llama offsets run -2 to 1 per axis, and each llama is dropped to the
                        // surface of its own column rather than the trader's height.
                        BlockPos llamaPos = pos.offset(level.random.nextInt(4) - 2, 0, level.random.nextInt(4) - 2);
                        BlockPos llamaGround = level.getHeightmapPos(
                                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                llamaPos
                        );
                        llama.moveTo(llamaGround.getX() + 0.5, llamaGround.getY(), llamaGround.getZ() + 0.5, 0, 0);
                        llama.setLeashedTo(trader, true); // Leashed to trader
                        level.addFreshEntity(llama);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to spawn wandering trader or llamas", e);
        }
    }
}
