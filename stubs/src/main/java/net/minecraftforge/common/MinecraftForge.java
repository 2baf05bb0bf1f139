// Stand-in of Forge's MinecraftForge class: its game bus, made anew by Main at each start.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static IEventBus EVENT_BUS;
}
