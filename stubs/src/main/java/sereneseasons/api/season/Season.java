// Stand-in for the Serene Seasons mod's Season (optional mod, plain stand-in): only the members this project calls.
package sereneseasons.api.season;

public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER
}
