// Stand-in of Minecraft's MinecraftServer, for running the mod without the game: three levels, ticked on demand.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer() {
        for (String id : new String[] {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) {
            levels.put(id, new ServerLevel(new ResourceKey<>(ResourceLocation.parse(id))));
        }
    }

    /**
     * Looked up by text, where the game takes a ResourceKey; an unknown name gives null in both.
     */
    public ServerLevel getLevel(String dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return getLevel("minecraft:overworld");
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public int getPlayerCount() {
        return levels.values().stream().mapToInt(level -> level.players().size()).sum();
    }

    // one tick of the server: the game itself does nothing here, the mods hear the tick events
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
