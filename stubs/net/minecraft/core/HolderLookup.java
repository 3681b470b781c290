// Stand-in for Minecraft's HolderLookup: only its Provider type, which save/load methods pass along.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
