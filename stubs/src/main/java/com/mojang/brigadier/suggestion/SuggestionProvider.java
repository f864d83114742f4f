// Stand-in for Mojang's brigadier SuggestionProvider (small working replacement): only the members this project calls.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<T> {
}
