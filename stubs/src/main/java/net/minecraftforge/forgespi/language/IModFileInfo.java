// Stand-in for Forge's IModFileInfo (host engine, not rebuilt): the file a mod was loaded from.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public class IModFileInfo {
    private final IModFile file = new IModFile();

    public IModFile getFile() { return file; }
}
