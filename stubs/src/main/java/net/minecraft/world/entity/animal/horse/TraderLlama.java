// Stand-in of Minecraft's TraderLlama, for running the mod without the game.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.Mob;

public class TraderLlama extends Mob {
}
