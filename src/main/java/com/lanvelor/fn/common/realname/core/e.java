/*
 * Singleton lookup of anti-addiction tip texts by number: slot 0 takes start and end times as
 * format arguments, slot 4 is fixed, and unset or out-of-range numbers return an empty string.
 */
package com.lanvelor.fn.common.realname.core;

/**
 * 防沉迷提示文案
 */
public class e {
    private static final e INSTANCE = new e();

    /** 下标即提示编号，未用的编号为空 */
    private static final String[] TIPS = new String[5];

    static {
        // 0：处于禁止时段，参数为开始、结束时间
        TIPS[0] = "当前为禁止游戏时段（%1$s-%2$s），请合理安排游戏时间";
        // 4：距离禁止时段开始仅剩10分钟
        TIPS[4] = "本时段可游戏时间仅剩10分钟，请合理安排游戏时间";
    }

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public String a(int index) {
        if (index < 0 || index >= TIPS.length || TIPS[index] == null) {
            return "";
        }
        return TIPS[index];
    }
}
