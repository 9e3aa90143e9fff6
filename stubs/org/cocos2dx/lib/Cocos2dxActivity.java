/*
 * Stand-in for Cocos2d-x's Cocos2dxActivity, the engine's activity that hosts the native game. The
 * engine is not part of this project: here it is a plain Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
