// Stand-in for FML's FMLEnvironment: this process has a client, so the physical side is CLIENT.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
