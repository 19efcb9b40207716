// Stand-in for the host: the physical side.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
