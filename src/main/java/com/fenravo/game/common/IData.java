package com.fenravo.game.common;

/**
 * 游戏数据接口，由Fenravo.iData持有
 */
public interface IData {

}
