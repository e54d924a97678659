package com.example.lchaobase;

public final class R {
    public static final class color {
        public static final int bg = 2131034119;
        public static final int gray = 2131034121;
        public static final int gray_light = 2131034120;
    }

    public static final class drawable {
        public static final int tab_bg = 2130837576;
    }

    public static final class id {
        public static final int main_tab = 2131230762;
        public static final int main_tab_image_move = 2131230764;
    }

    public static final class layout {
        public static final int main_tab_frame = 2130903056;
    }

    public static final class string {
        public static final int app_name = 2131099649;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165194;
        public static final int AppTheme = 2131165195;
    }
}
