// Stand-in of Minecraft's EntityType, for running the mod without the game.
// It creates the classes of Minecraft 1.21.11, which are subclasses of their older names.
package net.minecraft.world.entity;

import java.util.function.Supplier;

import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<WanderingTrader> WANDERING_TRADER = new EntityType<>(WanderingTrader::new);
    public static final EntityType<TraderLlama> TRADER_LLAMA = new EntityType<>(TraderLlama::new);

    private final Supplier<T> factory;

    private EntityType(Supplier<T> factory) {
        this.factory = factory;
    }

    // a new entity of this type, not yet added to the level
    public T create(Level level) {
        return factory.get();
    }

    /**
     * Never null here; the game's create may give null.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return create(level);
    }
}
