// Stand-in of Minecraft 1.21.11's TraderLlama, which moved to this package.
package net.minecraft.world.entity.animal.equine;

public class TraderLlama extends net.minecraft.world.entity.animal.horse.TraderLlama {
}
