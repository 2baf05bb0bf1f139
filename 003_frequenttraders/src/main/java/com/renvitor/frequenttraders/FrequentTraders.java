/*
 * Mod entry point that Forge constructs with its loading context: it registers the common config
 * under its file name and hooks setup onto the mod bus, which later registers one EventHandler on
 * the game event bus so its tick and join listeners start receiving events.
 */
package com.renvitor.frequenttraders;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(FrequentTraders.MODID)
public class FrequentTraders {
    public static final String MODID = "frequenttraders";

    @SuppressWarnings("removal")
    public FrequentTraders(final FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Register config
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC, "frequenttraders-common.toml");

        // Register listener
        modEventBus.addListener(this::setup);
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Register the event handler
        MinecraftForge.EVENT_BUS.register(new EventHandler());
    }
}
