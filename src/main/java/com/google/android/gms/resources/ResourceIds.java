/*
 * Holds fixed integer resource IDs for drawables and strings in two nested holder classes,
 * DrawableIds and StringIds; the outer class has no members of its own. Within each holder, the
 * values rise in the same order as the field names sorted alphabetically. Some fields get their
 * value at declaration and the rest in the holder's static initializer, which runs once when that
 * holder is first initialized.
 */
package com.google.android.gms.resources;

public final class ResourceIds {
    public static final class DrawableIds {
        /**
         * A blank final assigned in the static block, so unlike the initialized fields it is not a
         * constant expression. It cannot serve as a switch case label or annotation value, and
         * reading it initializes DrawableIds.
         */
        public static final int common_full_open_on_phone;
        /**
         * Initialized at declaration, so it is a constant expression usable in switch labels, and
         * reading it does not by itself initialize DrawableIds.
         */
        public static final int common_google_signin_btn_icon_dark = 2131165285;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165286;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165287;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165288;
        public static final int common_google_signin_btn_icon_disabled = 2131165289;
        public static final int common_google_signin_btn_icon_light = 2131165290;
        public static final int common_google_signin_btn_icon_light_focused = 2131165291;
        public static final int common_google_signin_btn_icon_light_normal = 2131165292;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165293;
        public static final int common_google_signin_btn_text_dark = 2131165294;
        public static final int common_google_signin_btn_text_dark_focused = 2131165295;
        public static final int common_google_signin_btn_text_dark_normal = 2131165296;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165297;
        public static final int common_google_signin_btn_text_disabled = 2131165298;
        public static final int common_google_signin_btn_text_light = 2131165299;
        public static final int common_google_signin_btn_text_light_focused = 2131165300;
        public static final int common_google_signin_btn_text_light_normal = 2131165301;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165302;
        public static final int googleg_disabled_color_18 = 2131165331;
        public static final int googleg_standard_color_18 = 2131165332;

        static {
            // Runs once during DrawableIds initialization, before any read of
            // common_full_open_on_phone returns.
            common_full_open_on_phone = 2131165284;
        }
    }

    /**
     * Same layout as DrawableIds: every field except the last two is a blank final set in the
     * static block below.
     */
    public static final class StringIds {
        public static final int common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button;
        public static final int common_google_play_services_install_text;
        public static final int common_google_play_services_install_title;
        public static final int common_google_play_services_notification_channel_name;
        public static final int common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button;
        public static final int common_google_play_services_update_text;
        public static final int common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text;
        public static final int common_open_on_phone;
        /**
         * These are the only two StringIds fields that are constant expressions.
         */
        public static final int common_signin_button_text = 2131558488;
        public static final int common_signin_button_text_long = 2131558489;

        static {
            // Runs once when StringIds is initialized; each blank final must be assigned exactly
            // once in this block or the class does not compile.
            common_google_play_services_enable_button = 2131558472;
            common_google_play_services_enable_text = 2131558473;
            common_google_play_services_enable_title = 2131558474;
            common_google_play_services_install_button = 2131558475;
            common_google_play_services_install_text = 2131558476;
            common_google_play_services_install_title = 2131558477;
            common_google_play_services_notification_channel_name = 2131558478;
            common_google_play_services_notification_ticker = 2131558479;
            common_google_play_services_unsupported_text = 2131558481;
            common_google_play_services_update_button = 2131558482;
            common_google_play_services_update_text = 2131558483;
            common_google_play_services_update_title = 2131558484;
            common_google_play_services_updating_text = 2131558485;
            common_google_play_services_wear_update_text = 2131558486;
            common_open_on_phone = 2131558487;
        }
    }
}
