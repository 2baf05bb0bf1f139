// Stand-in of Forge's IEventBus: it hands the dispatching on to NeoForge's real bus.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public class IEventBus {
    private final net.neoforged.bus.api.IEventBus bus;

    public IEventBus(net.neoforged.bus.api.IEventBus bus) {
        this.bus = bus;
    }

    // every method with Forge's @SubscribeEvent listens at its priority
    @SuppressWarnings("unchecked")
    public void register(Object target) {
        // Scans the object's public methods; Forge's bus, given a Class, registers that class's
        // static handlers instead.
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null) {
                bus.addListener(net.neoforged.bus.api.EventPriority.valueOf(subscribe.priority().name()),
                    (Class<Event>) method.getParameterTypes()[0], event -> {
                        try {
                            method.invoke(target, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
            }
        }
    }

    public <T extends Event> void addListener(Consumer<T> listener) {
        bus.addListener(listener);
    }

    public <T extends Event> T post(T event) {
        return bus.post(event);
    }
}
