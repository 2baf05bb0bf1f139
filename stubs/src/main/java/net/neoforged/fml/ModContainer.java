// Stand-in of NeoForge's ModContainer: it keeps the configs that the mod registers, for Main to load.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    // file name to spec
    public final Map<String, ModConfigSpec> configs = new LinkedHashMap<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.put(fileName, spec);
    }
}
