/*
 * Mod entry point: registers the common config file at construction, then on common setup
 * subscribes an EventHandler to the game event bus.
 */
package com.renvitor.frequenttraders;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(FrequentTraders.MODID)
public class FrequentTraders {
    public static final String MODID = "frequenttraders";

    public FrequentTraders(IEventBus modEventBus, ModContainer modContainer) {
        // COMMON config is loaded on both client and server, under this fixed file name.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "frequenttraders-common.toml");
        modEventBus.addListener(this::setup);

    }

    private void setup(FMLCommonSetupEvent event) {
        // Registered on NeoForge.EVENT_BUS rather than the mod bus, so it receives in-game events.
        NeoForge.EVENT_BUS.register(new EventHandler());
    }
}
