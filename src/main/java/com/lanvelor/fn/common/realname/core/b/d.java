package com.lanvelor.fn.common.realname.core.b;

/**
 * 防沉迷规则：每日禁止游戏时段与可玩时长
 */
public class d {
    /** 禁止时段开始 "HH:mm" */
    public String a;
    /** 禁止时段结束 "HH:mm"，早于开始表示跨过0点 */
    public String b;
    /** 每日可玩时长（分钟） */
    public int c;
}
