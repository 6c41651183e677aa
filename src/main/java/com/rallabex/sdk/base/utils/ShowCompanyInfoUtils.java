package com.rallabex.sdk.base.utils;

/**
 * Company logo and the float ball's icons, by resource name. The half of the ball at the screen
 * edge shows the logo; the other half, and the tucked icons, show a red dot while a menu has news.
 */
public class ShowCompanyInfoUtils {

    public static int getSdkLogoId() {
        return ResourceUtil.getResMipmap("wan_logo");
    }

    /**
     * Company info is shown when the build carries a company logo.
     */
    public static boolean isShowCompanyMsg() {
        return getSdkLogoId() != 0;
    }

    private static int withMsg(String name) {
        boolean hasMsg = (boolean) SpUtil.get(SpUtil.KEY_FLOAT_MSG, false);
        return ResourceUtil.getResMipmap(hasMsg ? name + "_msg" : name);
    }

    /**
     * @param isLeft the ball is snapped to the left edge
     */
    public static int getFloatLeftIcon(boolean isLeft) {
        return isLeft ? ResourceUtil.getResMipmap("wan_float_logo") : withMsg("wan_float_left");
    }

    public static int getFloatRightIcon(boolean isLeft) {
        return isLeft ? withMsg("wan_float_right") : ResourceUtil.getResMipmap("wan_float_logo");
    }

    /** Tucked at the left edge. */
    public static int getSorbLeftIcon() {
        return withMsg("wan_float_sorb_left");
    }

    /** Tucked at the right edge. */
    public static int getSorbRightIcon() {
        return withMsg("wan_float_sorb_right");
    }
}
