// Stand-in of Minecraft's Mob, for running the mod without the game.
package net.minecraft.world.entity;

public class Mob extends Entity {
    private Entity leashHolder;

    public void setLeashedTo(Entity holder, boolean broadcastPacket) {
        leashHolder = holder;
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }
}
