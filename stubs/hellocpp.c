/* Stand-in for libhellocpp, the game's native library (Cocos2d-x and the game's C++), which is not
 * part of this project. It is built empty so that HelloCpp's System.loadLibrary("hellocpp") loads. */
