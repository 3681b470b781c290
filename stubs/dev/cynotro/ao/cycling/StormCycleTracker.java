// Stand-in for PMWU-AO's StormCycleTracker: one storm's growth/peak/decay/occlusion cycle state.
package dev.cynotro.ao.cycling;

public class StormCycleTracker {
    public enum State { GROWING, PEAK, DECAYING, OCCLUDING }

    public enum TargetMode { SINGLE, CYCLIC }

    public State state = State.GROWING;
    public boolean peakReached;
    public int growthTicks;
    public int estimatedGrowthTicks;
    public int currentTornadoElapsedTicks;
    public int currentTornadoDurationTicks;
    public int decayElapsedTicks;
    public int decayDurationTicks;
    public int occlusionTicksRemaining;
    /** Zero-based. */
    public int currentCycle;
    /** Zero-based: the last cycle's index. */
    public int maxCycles;
    public TargetMode targetMode = TargetMode.CYCLIC;
}
