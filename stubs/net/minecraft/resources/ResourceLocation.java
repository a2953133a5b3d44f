// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.resources;

/** A namespaced id such as {@code hwidtracker:hwid}. */
public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // Nothing is checked here; Minecraft throws on an invalid namespace or path.
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
