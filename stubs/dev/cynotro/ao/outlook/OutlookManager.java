// Stand-in for PMWU-AO's OutlookManager: today's severe and winter outlook categories, set by the example.
// As for a mod that is not installed, the class fails to load unless ModList has "pmwuao".
package dev.cynotro.ao.outlook;

import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

public final class OutlookManager {
    static {
        if (!ModList.get().isLoaded("pmwuao")) throw new IllegalStateException("PMWU-AO is not loaded");
    }

    public enum SevereRisk { NONE, TSTM, MRGL, SLGT, ENH, MDT, HIGH }

    public enum WinterRisk { NONE, LOW, MODERATE, HIGH }

    @Nullable public static SevereRisk day1 = SevereRisk.NONE;
    @Nullable public static WinterRisk winterDay1 = WinterRisk.NONE;

    private OutlookManager() {}

    @Nullable
    public static SevereRisk getDay1() {
        return day1;
    }

    @Nullable
    public static WinterRisk getWinterDay1() {
        return winterDay1;
    }
}
