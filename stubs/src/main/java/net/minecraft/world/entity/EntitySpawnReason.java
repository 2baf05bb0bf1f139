// Stand-in of Minecraft's EntitySpawnReason, for running the mod without the game.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    MOB_SUMMONED
}
