// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLEnvironment: the physical side this process runs as (the
// loader sets it).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
