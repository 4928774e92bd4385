package jp.co.lansalix.scratch;

public final class R {
    public static final class array {
        public static final int entries=0x7f010000;
        public static final int entryvalues=0x7f010001;
    }
    public static final class color {
        public static final int rad=0x7f020000;
    }
    public static final class drawable {
        public static final int background=0x7f030000;
        public static final int congratulation=0x7f030001;
        public static final int icon=0x7f030002;
        public static final int scratch=0x7f030003;
        public static final int scratch_1=0x7f030004;
        public static final int scratch_2=0x7f030005;
        public static final int scratch_3=0x7f030006;
        public static final int scratch_4=0x7f030007;
        public static final int scratch_5=0x7f030008;
        public static final int scratch_6=0x7f030009;
        public static final int scratch_7=0x7f03000a;
        public static final int scratch_8=0x7f03000b;
        public static final int scratch_9=0x7f03000c;
    }
    public static final class id {
        public static final int all_open=0x7f040000;
        public static final int exit=0x7f040001;
        public static final int hist_view=0x7f040002;
        public static final int match=0x7f040003;
        public static final int scratch=0x7f040004;
        public static final int start=0x7f040005;
        public static final int timestamp=0x7f040006;
    }
    public static final class layout {
        public static final int historylayout=0x7f050000;
        public static final int historylayout_row=0x7f050001;
        public static final int main=0x7f050002;
    }
    public static final class string {
        public static final int all_open=0x7f060000;
        public static final int app_name=0x7f060001;
        public static final int exit=0x7f060002;
        public static final int history=0x7f060003;
        public static final int pref_level=0x7f060004;
        public static final int pref_ringtone_congratulation=0x7f060005;
        public static final int pref_ringtone_failed=0x7f060006;
        public static final int setting=0x7f060007;
        public static final int start=0x7f060008;
    }
    public static final class xml {
        public static final int prefs=0x7f070000;
    }
}
