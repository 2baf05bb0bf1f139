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

public class EventHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("FrequentTraders");
    private int tickCounter = 0;
    private final Map<String, Integer> failedSpawnAttempts = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (event.getServer() == null || event.getServer().m_7416_() == 0) return;

        tickCounter++;

        int delayInTicks = Config.CONFIG.minutesBetweenSpawns.get() * 1200;
        if (tickCounter >= delayInTicks) {
            tickCounter = 0;

            for (ServerLevel level : event.getServer().m_129785_()) {
                if (!isAllowedDimension(level)) continue;

                if (!level.m_6907_().isEmpty()) {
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

        String dimId = level.m_46472_().m_135782_().toString();
        List<? extends String> whitelist = Config.CONFIG.dimensionWhitelist.get();

        for (String entry : whitelist) {
            if (entry.trim().equalsIgnoreCase(dimId)) return true;
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof WanderingTrader && !event.getLevel().m_5776_()) {
            if (Config.CONFIG.showSpawnMessage.get()) {
                String dimId = ((ServerLevel) event.getLevel()).m_46472_().m_135782_().toString();
                LOGGER.info("Wandering Trader detected in dimension: [{}]", dimId);
            }
        }
    }

    private void attemptSpawnWanderingTrader(ServerLevel level) {
        String dimId = level.m_46472_().m_135782_().toString();
        int failures = failedSpawnAttempts.getOrDefault(dimId, 0);

        try {
            List<WanderingTrader> existingTraders = level.m_6443_(
                WanderingTrader.class,
                new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000),
                trader -> trader != null && trader.m_6084_()
            );

            if (!existingTraders.isEmpty() && !Config.CONFIG.allowMultipleTraders.get()) {
                failedSpawnAttempts.put(dimId, 0);
                return;
            }

            // Calculate spawn chance
            int baseChance = Config.CONFIG.baseSpawnChance.get();
            int increase = Config.CONFIG.chanceIncreasePerFail.get();
            int maxChance = Config.CONFIG.maximumSpawnChance.get();
            int currentChance = Math.min(baseChance + (failures * increase), maxChance);

            boolean shouldSpawn = level.f_46441_.m_188503_(100) < currentChance;

            if (shouldSpawn) {
                ServerPlayer randomPlayer = level.m_8890_();
                if (randomPlayer == null) {
                    failedSpawnAttempts.put(dimId, failures + 1);
                    return;
                }

                BlockPos playerPos = randomPlayer.m_20183_();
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

    private BlockPos findSpawnPosition(ServerLevel level, BlockPos playerPos) {
        int searchRadius = Config.CONFIG.spawnRadius.get();

        for (int attempt = 0; attempt < 10; attempt++) {
            int xOffset = level.f_46441_.m_188503_(searchRadius * 2) - searchRadius;
            int zOffset = level.f_46441_.m_188503_(searchRadius * 2) - searchRadius;
            BlockPos testPos = playerPos.m_7918_(xOffset, 0, zOffset);
            BlockPos groundPos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, testPos);

            try {
                if (level.m_8055_(groundPos.m_7495_()).m_280296_() &&
                    level.m_8055_(groundPos).m_60795_() &&
                    level.m_8055_(groundPos.m_7494_()).m_60795_()) {
                    return groundPos;
                }
            } catch (Exception e) {
                continue;
            }
        }

        // No suitable ground found: fall back to a spot near the player
        return playerPos.m_7918_(level.f_46441_.m_188503_(10) - 5, 0, level.f_46441_.m_188503_(10) - 5);
    }

    private void spawnTraderWithLlamas(ServerLevel level, BlockPos pos) {
        try {
            WanderingTrader trader = EntityType.f_20494_.m_20615_(level);
            if (trader == null) return;

            trader.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            trader.m_35891_(48000);
            trader.m_35883_(pos);
            level.m_7967_(trader);

            if (Config.CONFIG.spawnLlamas.get()) {
                int llamaCount = Config.CONFIG.numberOfLlamas.get();

                for (int i = 0; i < llamaCount; i++) {
                    TraderLlama llama = EntityType.f_20488_.m_20615_(level);
                    if (llama != null) {
                        BlockPos llamaPos = pos.m_7918_(
                            level.f_46441_.m_188503_(4) - 2,
                            0,
                            level.f_46441_.m_188503_(4) - 2
                        );
                        BlockPos llamaGround = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, llamaPos);
                        llama.m_7678_(llamaGround.m_123341_() + 0.5, llamaGround.m_123342_(), llamaGround.m_123343_() + 0.5, 0.0F, 0.0F);
                        llama.m_21463_(trader, true);
                        level.m_7967_(llama);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to spawn wandering trader or llamas", e);
        }
    }
}
