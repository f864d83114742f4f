// Stand-in for the Serene Seasons mod's ISeasonState (optional mod, plain stand-in): only the members this project calls.
package sereneseasons.api.season;

public class ISeasonState {
}
