// Stand-in for Curios API 5.x (1.20.1) CuriosRendererRegistry: the curio renderer of each item, made from its factory on first use.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> FACTORIES = new HashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new HashMap<>();
    public static void register(Item item, Supplier<ICurioRenderer> renderer) { FACTORIES.put(item, renderer); }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        return Optional.ofNullable(FACTORIES.get(item)).map(factory -> RENDERERS.computeIfAbsent(item, ignored -> factory.get()));
    }
}
