// Stand-in for Forge's ModInfo (host engine, not rebuilt): a loaded mod's id, version and file.
package net.minecraftforge.fml.loading.moddiscovery;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModInfo {
    private final String modId;
    private final String version;
    private final IModFileInfo owningFile;

    public ModInfo(String modId, String version, IModFileInfo owningFile) {
        this.modId = modId;
        this.version = version;
        this.owningFile = owningFile;
    }

    public String getModId() { return modId; }
    /**
     * Gives the version as a plain String; Forge's ModInfo gives an ArtifactVersion.
     */
    public String getVersion() { return version; }
    public IModFileInfo getOwningFile() { return owningFile; }
}
