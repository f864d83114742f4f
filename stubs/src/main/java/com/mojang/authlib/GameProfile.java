// Stand-in for Mojang's authlib GameProfile (small working replacement): only the members this project calls.
package com.mojang.authlib;

public class GameProfile {
}
