package com.quaretro.dinosaursoundslivelallpaper;

public final class R {
    public static final class array {
        public static final int FrameDelay=0x7f060004;
        public static final int FramesInSprites=0x7f060000;
        public static final int GravityPowers=0x7f060005;
        public static final int PositionOfSprite=0x7f060002;
        public static final int RandomTrajectory=0x7f060003;
        public static final int SizeOfSprites=0x7f060001;
        public static final int WindPowers=0x7f060006;
        public static final int gravityDirectionKeys=0x7f06000b;
        public static final int gravityDirectionValues=0x7f06000c;
        public static final int periodsKeys=0x7f060009;
        public static final int periodsValues=0x7f06000a;
        public static final int typesOfAnimationsKeys=0x7f060007;
        public static final int typesOfAnimationsValues=0x7f060008;
        public static final int windDirectionKeys=0x7f06000d;
        public static final int windDirectionValues=0x7f06000e;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_styled=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int launcher=0x7f020002;
    }
    public static final class id {
        public static final int about_button=0x7f080003;
        public static final int exit_button=0x7f080004;
        public static final int main_ad_view=0x7f080005;
        public static final int preview_button=0x7f080001;
        public static final int promotion_web_view=0x7f080000;
        public static final int seekBarPrefBarContainer=0x7f080009;
        public static final int seekBarPrefUnitsLeft=0x7f080008;
        public static final int seekBarPrefUnitsRight=0x7f080006;
        public static final int seekBarPrefValue=0x7f080007;
        public static final int settings_ad_view=0x7f08000a;
        public static final int settings_button=0x7f080002;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
        public static final int seek_bar_preference=0x7f030002;
        public static final int settings=0x7f030003;
    }
    public static final class raw {
        public static final int sound1=0x7f050000;
        public static final int sound2=0x7f050001;
        public static final int sound3=0x7f050002;
        public static final int sound4=0x7f050003;
        public static final int sound5=0x7f050004;
        public static final int sound6=0x7f050005;
    }
    public static final class string {
        public static final int adjust_objects_number=0x7f070013;
        public static final int category=0x7f070007;
        public static final int enable=0x7f07000e;
        public static final int enable_sounds=0x7f07000c;
        public static final int exit=0x7f070005;
        public static final int falling_objects=0x7f07000d;
        public static final int gravity=0x7f070010;
        public static final int message_description=0x7f070009;
        public static final int message_title=0x7f070008;
        public static final int name=0x7f070006;
        public static final int news=0x7f070004;
        public static final int objects_number=0x7f070012;
        public static final int periodicity=0x7f07000b;
        public static final int preview=0x7f070002;
        public static final int rotate=0x7f07000f;
        public static final int settings=0x7f070003;
        public static final int transition=0x7f07000a;
        public static final int wallpaperDescription=0x7f070001;
        public static final int wallpaperName=0x7f070000;
        public static final int wind=0x7f070011;
    }
    public static final class xml {
        public static final int button_style=0x7f040000;
        public static final int settings=0x7f040001;
        public static final int wallpaper=0x7f040002;
    }
}
