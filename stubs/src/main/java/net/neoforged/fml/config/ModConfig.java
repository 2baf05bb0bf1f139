// Stand-in of NeoForge's ModConfig, for running the mod without the loader.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
