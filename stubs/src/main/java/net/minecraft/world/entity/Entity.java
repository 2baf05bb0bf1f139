// Stand-in of Minecraft's Entity, for running the mod without the game.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class Entity {
    private double x;
    private double y;
    private double z;
    private boolean removed;

    /**
     * Rotation is ignored here, unlike Minecraft, where moveTo also sets yaw and pitch.
     */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // the newer name of moveTo
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }
}
