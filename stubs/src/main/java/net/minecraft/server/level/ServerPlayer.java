// Stand-in of Minecraft's ServerPlayer, for running the mod without the game.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
}
