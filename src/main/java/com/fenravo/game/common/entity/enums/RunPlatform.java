/*
 * Where the game runs. Starting HelloCpp sets Global.runPlatform to Cocos2dx.
 */
package com.fenravo.game.common.entity.enums;

/**
 * 运行平台
 */
public enum RunPlatform {
	Android, Win32, Cocos2dx
}
