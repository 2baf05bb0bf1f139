// Stand-in of Minecraft's ResourceLocation, for running the mod without the game.
package net.minecraft.resources;

public class ResourceLocation {
    private final String id;

    private ResourceLocation(String id) {
        this.id = id;
    }

    /**
     * Unlike the game's parse, there is no validation and no default minecraft namespace.
     */
    public static ResourceLocation parse(String id) {
        return new ResourceLocation(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
