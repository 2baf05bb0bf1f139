// Stand-in of Minecraft's BlockState, for running the mod without the game: three kinds of block.
package net.minecraft.world.level.block.state;

public class BlockState {
    public static final BlockState AIR = new BlockState(false, true);
    public static final BlockState STONE = new BlockState(true, false);
    public static final BlockState WATER = new BlockState(false, false);

    private final boolean solid;
    private final boolean air;

    private BlockState(boolean solid, boolean air) {
        this.solid = solid;
        this.air = air;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return air;
    }
}
