// Stand-in of NeoForge's FMLCommonSetupEvent, for running the mod without the loader.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
