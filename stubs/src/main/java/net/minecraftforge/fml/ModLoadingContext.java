// Stand-in of Forge's ModLoadingContext: the configs it registers go to the container that Main loads them from.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.neoforged.fml.ModContainer;

public class ModLoadingContext {
    private static ModLoadingContext current;
    private final ModContainer container;

    private ModLoadingContext(ModContainer container) {
        this.container = container;
    }

    // the loader opens the context of the mod that it is about to construct
    public static void begin(ModContainer container) {
        current = new ModLoadingContext(container);
    }

    public static ModLoadingContext get() {
        return current;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        container.registerConfig(net.neoforged.fml.config.ModConfig.Type.valueOf(type.name()), spec, fileName);
    }
}
