// Stand-in for the Serene Seasons mod's ISeasonState (optional mod, plain stand-in): only the members this project calls.
package sereneseasons.api.season;

/** Where a level is in the season cycle. */
public interface ISeasonState {
    Season getSeason();
    int getCycleDuration();
    int getSeasonCycleTicks();
    int getDay();
}
