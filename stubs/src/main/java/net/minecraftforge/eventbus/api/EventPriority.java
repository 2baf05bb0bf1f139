// Stand-in of Forge's EventPriority, for running the mod without the loader.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
