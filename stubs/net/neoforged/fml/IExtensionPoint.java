// Stand-in for FML's IExtensionPoint: marker for what a mod registers on its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
