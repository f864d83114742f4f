// Stand-in for the TACZ mod's SoundManager (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.sound;

public class SoundManager {
}
