// Stand-in for Mojang's DataFixerUpper Dynamic (small working replacement): only the members this project calls.
package com.mojang.serialization;

public class Dynamic<T> {
}
