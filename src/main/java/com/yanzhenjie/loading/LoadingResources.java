/*
 * Holds fixed integer constants, grouped by kind into nested classes, that other code refers to by
 * name.
 */
package com.yanzhenjie.loading;

/**
 * <p>Loading resources.</p>
 */
public final class LoadingResources {

    public static final class Style {
        public static final int loadingDialog_Loading;
        public static final int loadingDialog;

        static {
            // Because these values are assigned in a static block, they are read at run time
            // rather than inlined into callers like the other groups' constants.
            loadingDialog_Loading = 2131296660;
            loadingDialog = 2131296659;
        }
    }

    public static final class Text {
        public static final int loading_default_messsage = 2131165218;
    }

    public static final class Id {
        public static final int loading_view = 2131559077;
        public static final int loading_tv_message = 2131559078;
    }

    public static final class Layout {
        public static final int loading_wait_dialog = 2130903243;
    }
}
