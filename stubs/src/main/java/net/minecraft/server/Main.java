// Stand-in of the game's start, with the part of NeoForge's or Forge's loader that loads one mod:
//   java net.minecraft.server.Main <game folder> <@Mod class> [minutes, 60] [player's dimension, minecraft:overworld]
package net.minecraft.server;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Main {
    public static void main(String[] args) throws Exception {
        int minutes = args.length > 2 ? Integer.parseInt(args[2]) : 60;
        String dimension = args.length > 3 ? args[3] : "minecraft:overworld";
        MinecraftServer server = start(Path.of(args[0]), Class.forName(args[1]), dimension);
        for (int tick = 0; tick < minutes * 1200; tick++) {
            server.tickServer();
        }
        AABB everywhere = new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000);
        for (ServerLevel level : server.getAllLevels()) {
            System.out.println(level.dimension().location() + ": "
                + level.getEntitiesOfClass(WanderingTrader.class, everywhere, Entity::isAlive).size() + " wandering traders, "
                + level.getEntitiesOfClass(TraderLlama.class, everywhere, Entity::isAlive).size() + " trader llamas");
        }
    }

    // Loads the mod into a new game and returns its server, with one player on the ground at 0, 0 in the dimension.
    public static MinecraftServer start(Path gameDir, Class<?> modClass, String dimension) throws Exception {
        // fresh buses at each start, so that one JVM can start several games
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        MinecraftForge.EVENT_BUS = new net.minecraftforge.eventbus.api.IEventBus(BusBuilder.builder().build());
        IEventBus modBus = BusBuilder.builder().build();

        // each loader constructs its mods in its own way
        ModContainer container = new ModContainer();
        Event setup;
        if (modClass.isAnnotationPresent(Mod.class)) {
            checkModId(modClass, "META-INF/neoforge.mods.toml", modClass.getAnnotation(Mod.class).value());
            // Only a public (IEventBus, ModContainer) constructor is found here; NeoForge also
            // takes other mixes of its bus, container and Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            setup = new FMLCommonSetupEvent();
        } else {
            checkModId(modClass, "META-INF/mods.toml", modClass.getAnnotation(net.minecraftforge.fml.common.Mod.class).value());
            ModLoadingContext.begin(container);
            modClass.getConstructor(FMLJavaModLoadingContext.class)
                .newInstance(new FMLJavaModLoadingContext(new net.minecraftforge.eventbus.api.IEventBus(modBus)));
            setup = new net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent();
        }
        Path configDir = Files.createDirectories(gameDir.resolve("config"));
        container.configs.forEach((fileName, spec) -> spec.load(configDir.resolve(fileName)));
        modBus.post(setup);

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer();
        player.moveTo(0.5, ServerLevel.GROUND_Y, 0.5, 0, 0);
        server.getLevel(dimension).players().add(player);
        return server;
    }

    // as the loader does, load a mod only when its metadata file declares its id
    private static void checkModId(Class<?> modClass, String metadata, String modId) throws IOException {
        URL url = modClass.getClassLoader().getResource(metadata);
        if (url == null) {
            throw new IllegalStateException("No " + metadata + " for " + modClass.getName());
        }
        List<Config> mods = new TomlParser().parse(url).get("mods");
        if (mods == null || mods.stream().noneMatch(mod -> modId.equals(mod.get("modId")))) {
            throw new IllegalStateException(metadata + " declares no mod with the id " + modId);
        }
    }
}
