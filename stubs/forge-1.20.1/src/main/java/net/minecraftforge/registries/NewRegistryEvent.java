// Stand-in for Forge 1.20.1 net.minecraftforge.registries.NewRegistryEvent: posted on the mod bus, before the registry
// events, for mods to add their own registries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Has no create method, unlike Forge's, which takes a RegistryBuilder.
 */
public class NewRegistryEvent extends Event {
}
