// Stand-in for the async particles mod's CreateCompat (optional mod, plain stand-in): only the members this project calls.
package forge.fun.qu_an.minecraft.asyncparticles.client.compat.create;

public class CreateCompat {
}
