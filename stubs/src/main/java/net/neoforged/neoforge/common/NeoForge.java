// Stand-in of NeoForge's NeoForge class: its game bus, made anew by Main at each start.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static IEventBus EVENT_BUS;
}
