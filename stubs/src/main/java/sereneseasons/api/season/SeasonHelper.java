// Stand-in for the Serene Seasons mod's SeasonHelper (optional mod, plain stand-in): only the members this project calls.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

/** Reads a level's season state from the data provider the mod installs (none without the mod). */
public class SeasonHelper {
    public static ISeasonDataProvider dataProvider;

    public static ISeasonState getSeasonState(Level level) {
        // Always asks for the server state; Serene Seasons reads the client state on client
        // levels.
        return dataProvider == null ? null : dataProvider.getServerSeasonState(level);
    }

    public interface ISeasonDataProvider {
        ISeasonState getServerSeasonState(Level level);
    }
}
