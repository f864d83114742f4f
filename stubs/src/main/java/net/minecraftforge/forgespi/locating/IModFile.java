// Stand-in for Forge's IModFile (host engine, not rebuilt): a mod file and what its scan found.
package net.minecraftforge.forgespi.locating;

import net.minecraftforge.forgespi.language.ModFileScanData;

public class IModFile {
    private final ModFileScanData scanResult = new ModFileScanData();

    public ModFileScanData getScanResult() { return scanResult; }
}
