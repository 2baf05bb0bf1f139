// Stand-in of Minecraft's Level, for running the mod without the game.
package net.minecraft.world.level;

import java.util.Random;

import net.minecraft.resources.ResourceKey;

public abstract class Level {
    // public and not final, so that a test can replace it
    public Random random = new Random();
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    // no client runs on this stand-in
    public boolean isClientSide() {
        return false;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
