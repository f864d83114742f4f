// Stand-in for Forge's ModFileScanData (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.forgespi.language;

public class ModFileScanData {
    public static class AnnotationData {
    }
}
