// Stand-in of Forge's Event: a NeoForge bus event, so that NeoForge's real bus dispatches it.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
}
