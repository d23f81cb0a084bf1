// Stand-in for the loader's Mixin platform agent: tells Mixin which side runs (system property standin.side, CLIENT
// or SERVER), so that a config's "client" or "server" mixins are applied on that side only.
package standin.mixin;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public final class SidePlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override public void init() { }
    @Override public String getSideName() { return System.getProperty("standin.side", "SERVER"); }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
}
