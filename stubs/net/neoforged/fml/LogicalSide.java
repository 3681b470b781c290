// Stand-in for FML's LogicalSide.
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
