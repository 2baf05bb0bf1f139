// Stand-in of Forge's ModConfig, for running the mod without the loader.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
