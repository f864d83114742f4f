// Stand-in for Forge's ModelData (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.model.data;

public class ModelData {
}
