package com.garrovel.drinkanddroidfree;

public final class R {
    public static final class array {
        public static final int sex_array=0x7f060001;
        public static final int weight_units_array=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int beer=0x7f020000;
        public static final int foam=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int shot_empty_add=0x7f020003;
        public static final int shot_empty_remove=0x7f020004;
        public static final int shot_full_add=0x7f020005;
        public static final int shot_full_remove=0x7f020006;
    }
    public static final class id {
        public static final int about_dialog=0x7f070000;
        public static final int add_drink=0x7f070031;
        public static final int bac=0x7f07001f;
        public static final int cancel_button_dialog=0x7f070030;
        public static final int current_time_button_dialog=0x7f07002b;
        public static final int date_button_dialog=0x7f07002d;
        public static final int drink_count=0x7f070020;
        public static final int drink_explanation_dialog=0x7f070002;
        public static final int effects_bac0=0x7f070003;
        public static final int effects_bac1=0x7f070006;
        public static final int effects_bac2=0x7f070009;
        public static final int effects_bac3=0x7f07000c;
        public static final int effects_bac4=0x7f07000f;
        public static final int effects_bac5=0x7f070012;
        public static final int effects_bac6=0x7f070015;
        public static final int effects_bac7=0x7f070018;
        public static final int effects_beh0=0x7f070004;
        public static final int effects_beh1=0x7f070007;
        public static final int effects_beh2=0x7f07000a;
        public static final int effects_beh3=0x7f07000d;
        public static final int effects_beh4=0x7f070010;
        public static final int effects_beh5=0x7f070013;
        public static final int effects_beh6=0x7f070016;
        public static final int effects_beh7=0x7f070019;
        public static final int effects_imp0=0x7f070005;
        public static final int effects_imp1=0x7f070008;
        public static final int effects_imp2=0x7f07000b;
        public static final int effects_imp3=0x7f07000e;
        public static final int effects_imp4=0x7f070011;
        public static final int effects_imp5=0x7f070014;
        public static final int effects_imp6=0x7f070017;
        public static final int effects_imp7=0x7f07001a;
        public static final int hours_count=0x7f070021;
        public static final int hours_string=0x7f070022;
        public static final int main_linear_layout=0x7f07001d;
        public static final int minutes_count=0x7f070023;
        public static final int minutes_string=0x7f070024;
        public static final int okay_button_dialog=0x7f07001b;
        public static final int remove_drink=0x7f070032;
        public static final int scroll_view=0x7f07001c;
        public static final int sex_spinner_dialog=0x7f070029;
        public static final int start_date_dialog=0x7f07002c;
        public static final int start_time_dialog=0x7f07002e;
        public static final int time_button_dialog=0x7f07002f;
        public static final int time_description_dialog=0x7f07002a;
        public static final int user_dialog=0x7f070025;
        public static final int user_name=0x7f07001e;
        public static final int user_name_dialog=0x7f070026;
        public static final int user_weight_dialog=0x7f070027;
        public static final int view_messages_divider=0x7f070001;
        public static final int weight_units_spinner_dialog=0x7f070028;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int main=0x7f030001;
        public static final int user_dialog=0x7f030002;
        public static final int user_profile=0x7f030003;
    }
    public static final class string {
        public static final int about_menu=0x7f05001d;
        public static final int add_user=0x7f05001c;
        public static final int app_name=0x7f050003;
        public static final int bac=0x7f050008;
        public static final int cancel_button=0x7f050012;
        public static final int configuration_title=0x7f050019;
        public static final int configure_button=0x7f050010;
        public static final int current_time_button=0x7f050017;
        public static final int date_button=0x7f050016;
        public static final int drink_count=0x7f050007;
        public static final int drink_explanation_dialog=0x7f05001e;
        public static final int effects_bac0=0x7f050020;
        public static final int effects_bac1=0x7f050023;
        public static final int effects_bac2=0x7f050026;
        public static final int effects_bac3=0x7f050029;
        public static final int effects_bac4=0x7f05002c;
        public static final int effects_bac5=0x7f05002f;
        public static final int effects_bac6=0x7f050032;
        public static final int effects_bac7=0x7f050035;
        public static final int effects_beh0=0x7f050021;
        public static final int effects_beh1=0x7f050024;
        public static final int effects_beh2=0x7f050027;
        public static final int effects_beh3=0x7f05002a;
        public static final int effects_beh4=0x7f05002d;
        public static final int effects_beh5=0x7f050030;
        public static final int effects_beh6=0x7f050033;
        public static final int effects_beh7=0x7f050036;
        public static final int effects_imp0=0x7f050022;
        public static final int effects_imp1=0x7f050025;
        public static final int effects_imp2=0x7f050028;
        public static final int effects_imp3=0x7f05002b;
        public static final int effects_imp4=0x7f05002e;
        public static final int effects_imp5=0x7f050031;
        public static final int effects_imp6=0x7f050034;
        public static final int effects_imp7=0x7f050037;
        public static final int effects_title=0x7f05001f;
        public static final int eula_accept=0x7f050001;
        public static final int eula_refuse=0x7f050002;
        public static final int eula_title=0x7f050000;
        public static final int hours_count=0x7f050009;
        public static final int hours_string=0x7f05000a;
        public static final int minutes_count=0x7f05000b;
        public static final int minutes_string=0x7f05000c;
        public static final int no=0x7f05001b;
        public static final int okay_button=0x7f050011;
        public static final int remove_button=0x7f05000f;
        public static final int sex_prompt=0x7f05000d;
        public static final int start_button=0x7f05000e;
        public static final int start_date=0x7f050015;
        public static final int start_time=0x7f050013;
        public static final int time_button=0x7f050014;
        public static final int time_description=0x7f050018;
        public static final int user_name=0x7f050004;
        public static final int user_weight=0x7f050005;
        public static final int weight_prompt=0x7f050006;
        public static final int yes=0x7f05001a;
    }
    public static final class style {
        public static final int NameFont=0x7f040000;
        public static final int PrimaryFont=0x7f040001;
    }
}
