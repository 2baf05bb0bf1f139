// Stand-in of Minecraft's WanderingTrader, for running the mod without the game.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class WanderingTrader extends Mob {
    private int despawnDelay;
    private BlockPos wanderTarget;

    /**
     * Only stored; Minecraft's trader counts it down, despawning at zero.
     */
    public void setDespawnDelay(int despawnDelay) {
        this.despawnDelay = despawnDelay;
    }

    public int getDespawnDelay() {
        return despawnDelay;
    }

    public void setWanderTarget(BlockPos wanderTarget) {
        this.wanderTarget = wanderTarget;
    }

    public BlockPos getWanderTarget() {
        return wanderTarget;
    }
}
