/*
 * Spawns a wandering trader, optionally with leashed trader llamas, near a random overworld player
 * on a timer driven by config values. onServerTick counts ticks while players are online, and once
 * the configured interval has passed it calls attemptSpawnWanderingTrader. That method skips the
 * spawn if a live trader exists and multiple traders are not allowed, then rolls against a chance
 * that grows with each failed attempt. On a hit, findSpawnPosition picks a standable spot and
 * spawnTraderWithLlamas creates the entities. The tick and failure counters are instance fields
 * kept across ticks, and onEntityJoin only logs traders that arrive from any source.
 */
package com.renvitor.frequenttraders;

import static com.renvitor.frequenttraders.Config.CONFIG;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("FrequentTraders");
    /**
     * Counts ticks since the last attempt and is reset at each attempt. It does not advance while
     * no players are online.
     */
    private int tickCounter = 0;
    /**
     * Consecutive failed attempts, which raise the spawn chance. It is reset by a successful spawn
     * or when an existing trader blocks the spawn.
     */
    private int failedSpawnAttempts = 0;
    
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null || event.getServer().getPlayerCount() == 0) {
            return;
        }
        
        // Track time for spawn attempt
        tickCounter++;
        // At 20 ticks per second, 5 minutes gives 5*60*20 = 6000 ticks. The config is read every
        // tick, so a changed value takes effect at once.
        int delayInTicks = CONFIG.minutesBetweenSpawns.get() * 60 * 20; // Convert minutes to ticks
        
        // Using >= rather than == means that lowering the interval below the current count still
        // triggers on the next tick.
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
        // This just monitors for traders, doesn't interfere with other mods
        if (event.getEntity() instanceof WanderingTrader && !event.getLevel().isClientSide()) {
            if (CONFIG.showSpawnMessage.get()) {
                LOGGER.info("Wandering Trader detected in world (vanilla or other mod)");
            }
        }
    }
    
    private void attemptSpawnWanderingTrader(ServerLevel level) {
        // The search box spans ±30,000,000 horizontally and Y -64 to 320, covering the whole
        // overworld range.
        try {
            // Check if any wandering traders exist (from vanilla or other mods)
            List<WanderingTrader> existingTraders = level.getEntitiesOfClass(
                WanderingTrader.class,
                new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000),
                trader -> trader != null && trader.isAlive()
            );
            
            // When multiple traders are allowed, existing ones never block the roll.
            if (!existingTraders.isEmpty() && !CONFIG.allowMultipleTraders.get()) {
                // A trader already exists and multiple traders aren't allowed
                failedSpawnAttempts = 0;
                return;
            }
            
            // Calculate spawn chance based on failed attempts
            int baseChance = CONFIG.baseSpawnChance.get();
            int increase = CONFIG.chanceIncreasePerFail.get();
            int maxChance = CONFIG.maximumSpawnChance.get();
            // With base 10, increase 5 and 3 failures, the chance is 10 + 15 = 25, capped at the
            // maximum. Because nextInt(100) yields 0–99, a chance of 25 succeeds on 25 of 100
            // outcomes.
            int currentChance = Math.min(baseChance + (failedSpawnAttempts * increase), maxChance);
            
            // Roll for spawn
            if (level.random.nextInt(100) < currentChance) {
                // Get a random player to spawn near
                ServerPlayer randomPlayer = level.getRandomPlayer();
                // Having no player to spawn near counts as a failure, just like a missed roll.
                if (randomPlayer != null) {
                    BlockPos playerPos = randomPlayer.blockPosition();
                    BlockPos spawnPos = findSpawnPosition(level, playerPos);
                    
                    if (spawnPos != null) {
                        spawnTraderWithLlamas(level, spawnPos);
                        failedSpawnAttempts = 0; // Reset counter on successful spawn
                        
                        if (CONFIG.showSpawnMessage.get()) {
                            LOGGER.info("Spawned Wandering Trader at {}", spawnPos);
                        }
                    } else {
                        failedSpawnAttempts++;
                    }
                } else {
                    failedSpawnAttempts++;
                }
            } else {
                failedSpawnAttempts++;
            }
        } catch (Exception e) {
            // An exception here leaves failedSpawnAttempts unchanged.
            LOGGER.error("Error spawning trader", e);
        }
    }
    
    @Nullable
    private BlockPos findSpawnPosition(ServerLevel level, BlockPos playerPos) {
        int searchRadius = CONFIG.spawnRadius.get();
        
        for (int attempt = 0; attempt < 10; attempt++) {
            // nextInt(2r) - r yields -r to r-1, so r = 32 gives -32 to 31. A radius of 0 or less
            // makes nextInt throw, and the caller's catch logs it.
            int xOffset = level.random.nextInt(searchRadius * 2) - searchRadius;
            int zOffset = level.random.nextInt(searchRadius * 2) - searchRadius;
            
            BlockPos testPos = playerPos.offset(xOffset, 0, zOffset);
            // The heightmap position is the first block above the highest motion-blocking,
            // non-leaf block, so it is where the trader's feet would stand.
            BlockPos groundPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, testPos);
            
            try {
                // Requires solid ground below and two air blocks, one for each block of the
                // trader's height.
                if (level.getBlockState(groundPos.below()).isSolid() && 
                    level.getBlockState(groundPos).isAir() &&
                    level.getBlockState(groundPos.above()).isAir()) {
                    return groundPos;
                }
            } catch (Exception e) {
                // Ignore and try the next position
            }
        }
        
        // Fallback: a spot near the player, if it passes the same check
        BlockPos fallbackPos = playerPos.offset(level.random.nextInt(10) - 5, 0, level.random.nextInt(10) - 5);
        // The fallback keeps the player's Y level and uses offsets of -5 to 4 with no heightmap
        // lookup, so it succeeds only if that exact spot is standable.
        if (level.getBlockState(fallbackPos.below()).isSolid() &&
            level.getBlockState(fallbackPos).isAir() &&
            level.getBlockState(fallbackPos.above()).isAir()) {
            return fallbackPos;
        }
        return null;
    }
    
    private void spawnTraderWithLlamas(ServerLevel level, BlockPos pos) {
        try {
            WanderingTrader trader = EntityType.WANDERING_TRADER.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (trader == null) return;
            
            // Centres the trader in the block with zero yaw and pitch.
            trader.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            trader.setDespawnDelay(48000); // 40 minute despawn timer
            // Anchors the trader's wandering to its spawn point.
            trader.setWanderTarget(pos);
            
            level.addFreshEntity(trader);
            
            if (CONFIG.spawnLlamas.get()) {
                int llamaCount = CONFIG.numberOfLlamas.get();
                for (int i = 0; i < llamaCount; i++) {
                    TraderLlama llama = EntityType.TRADER_LLAMA.create(level, EntitySpawnReason.MOB_SUMMONED);
                    if (llama != null) {
                        // Offsets of -2 to 1 on each axis, then snapped to the surface through the
                        // heightmap.
                        BlockPos llamaPos = pos.offset(level.random.nextInt(4) - 2, 0, level.random.nextInt(4) - 2);
                        BlockPos llamaGround = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, llamaPos);
                        
                        llama.snapTo(llamaGround.getX() + 0.5, llamaGround.getY(), llamaGround.getZ() + 0.5, 0, 0);
                        llama.setLeashedTo(trader, true);
                        level.addFreshEntity(llama);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway leaves the trader and any llamas already added in the world. Since
            // the exception is caught here, the caller still resets failedSpawnAttempts and logs a
            // success.
            LOGGER.error("Failed to spawn wandering trader or llamas", e);
        }
    }
}
