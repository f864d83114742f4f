// Stand-in for the Serene Seasons mod's SeasonHelper (optional mod, plain stand-in): only the members this project calls.
package sereneseasons.api.season;

public class SeasonHelper {
}
