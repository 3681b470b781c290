// Stand-in for FML's EffectiveSide: SERVER, except while the host runs client work through runAs.
package net.neoforged.fml.util.thread;

import net.neoforged.fml.LogicalSide;

public class EffectiveSide {
    private static LogicalSide current = LogicalSide.SERVER;

    public static LogicalSide get() {
        return current;
    }

    /** Host side: runs the task as the given logical side (a client payload, tick or screen) and restores the side. */
    public static void runAs(LogicalSide side, Runnable task) {
        LogicalSide previous = current;
        current = side;
        try {
            task.run();
        } finally {
            current = previous;
        }
    }
}
