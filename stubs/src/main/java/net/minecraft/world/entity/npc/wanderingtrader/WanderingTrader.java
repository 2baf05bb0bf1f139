// Stand-in of Minecraft 1.21.11's WanderingTrader, which moved to this package.
package net.minecraft.world.entity.npc.wanderingtrader;

public class WanderingTrader extends net.minecraft.world.entity.npc.WanderingTrader {
}
