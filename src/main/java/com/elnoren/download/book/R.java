package com.elnoren.download.book;

public final class R {
    public static final class attr {
        public static final int animAngle=2130771978;
        public static final int animZ=2130771977;
        public static final int animationDuration=2130771975;
        public static final int cellHSpan=2130771993;
        public static final int cellVSpan=2130771994;
        public static final int cellX=2130771991;
        public static final int cellY=2130771992;
        public static final int columnWidth=2130771968;
        public static final int dynamic=2130771972;
        public static final int fadeColor=2130771988;
        public static final int frame=2130771985;
        public static final int heightPercentToParent=2130771987;
        public static final int horizontalSpacing=2130771969;
        public static final int icon=2130771981;
        public static final int itemId=2130771980;
        public static final int label=2130771982;
        public static final int landscapeCellHSpan=2130772001;
        public static final int landscapeCellVSpan=2130772002;
        public static final int landscapeCellX=2130771999;
        public static final int landscapeCellY=2130772000;
        public static final int longAxisCells=2130771990;
        public static final int numColumns=2130771971;
        public static final int originZ=2130771974;
        public static final int portraitCellHSpan=2130771997;
        public static final int portraitCellVSpan=2130771998;
        public static final int portraitCellX=2130771995;
        public static final int portraitCellY=2130771996;
        public static final int selected=2130771983;
        public static final int shortAxisCells=2130771989;
        public static final int tabLayout=2130771984;
        public static final int translateAnimationInterpolator=2130771970;
        public static final int verticalSpacing=2130771979;
        public static final int widthPercentToParent=2130771986;
        public static final int zOrderOnTop=2130771973;
        public static final int zdeep=2130771976;
    }
    public static final class color {
        public static final int black=2131230751;
        public static final int gray=2131230750;
        public static final int trans=2131230749;
        public static final int white=2131230722;
    }
    public static final class drawable {
        public static final int book_dl_complete=2130837727;
        public static final int book_dl_error=2130837728;
        public static final int book_dl_notify=2130837729;
        public static final int loading_bg=2130838087;
        public static final int xlistview_arrow=2130838648;
    }
    public static final class id {
        public static final int glView=2131297657;
        public static final int loading_request=2131297146;
        public static final int pbLoading=2131296342;
        public static final int pbWait=2131296395;
        public static final int tab_button_icon=2131297655;
        public static final int tab_button_label=2131297656;
        public static final int tvLoading=2131296601;
        public static final int xlistview_footer_content=2131296946;
        public static final int xlistview_footer_hint_textview=2131296948;
        public static final int xlistview_footer_progressbar=2131296947;
        public static final int xlistview_header_arrow=2131296953;
        public static final int xlistview_header_content=2131296949;
        public static final int xlistview_header_hint_textview=2131296951;
        public static final int xlistview_header_progressbar=2131296954;
        public static final int xlistview_header_text=2131296950;
        public static final int xlistview_header_time=2131296952;
    }
    public static final class layout {
        public static final int ixlistview_footer=2130903282;
        public static final int ixlistview_header=2130903283;
        public static final int loading_path=2130903296;
        public static final int tab_button=2130903469;
        public static final int tab_host_activity=2130903470;
        public static final int wait_circle_bar=2130903496;
        public static final int wait_circle_bar_with_text=2130903497;
    }
    public static final class string {
        public static final int dl_notify_complete=2131362017;
        public static final int dl_notify_error=2131362018;
        public static final int dl_notify_msg=2131362016;
        public static final int dl_notify_title=2131362015;
        public static final int loading_book=2131362014;
        public static final int loading_data_please_wait=2131361944;
        public static final int loading_request=2131362007;
        public static final int pathserver_book_not_found_500=2131362013;
        public static final int pathserver_error=2131362008;
        public static final int pathserver_http_error_400=2131362010;
        public static final int pathserver_http_error_500=2131362009;
        public static final int pathserver_http_error_connect=2131362011;
        public static final int pathserver_not_login=2131362012;
        public static final int update_url=2131362006;
        public static final int xlistview_footer_hint_normal=2131361942;
        public static final int xlistview_footer_hint_ready=2131361943;
        public static final int xlistview_header_hint_loading=2131361940;
        public static final int xlistview_header_hint_normal=2131361938;
        public static final int xlistview_header_hint_ready=2131361939;
        public static final int xlistview_header_last_time=2131361941;
    }
    public static final class style {
        public static final int text_black=2131492869;
        public static final int text_black_11=2131492870;
        public static final int text_black_12=2131492871;
        public static final int text_black_13=2131492872;
        public static final int text_black_14=2131492873;
        public static final int text_black_15=2131492874;
        public static final int text_white=2131492864;
        public static final int text_white_10=2131492865;
        public static final int text_white_14=2131492866;
        public static final int text_white_16=2131492867;
        public static final int text_white_18=2131492868;
        public static final int text_wood=2131492878;
        public static final int text_wood_16=2131492875;
        public static final int text_wood_dark=2131492879;
        public static final int text_wood_dark_13=2131492876;
        public static final int text_wood_dark_15=2131492877;
        public static final int text_wood_dark_16=2131492880;
    }
    public static final class styleable {
        public static final int[] AbsAdapterView={
            16843071, 16843072, 2130771968, 2130771969,
            2130771970, 2130771971
        };
        public static final int AbsAdapterView_android_minHeight = 1;
        public static final int AbsAdapterView_android_minWidth = 0;
        public static final int AbsAdapterView_columnWidth = 2;
        public static final int AbsAdapterView_horizontalSpacing = 3;
        public static final int AbsAdapterView_translateAnimationInterpolator = 4;
        public static final int AbsAdapterView_numColumns = 5;
        public static final int[] CellLayout={
            2130771989, 2130771990
        };
        public static final int CellLayout_longAxisCells=1;
        public static final int CellLayout_shortAxisCells=0;
        public static final int[] CellLayout_Layout={
            2130771991, 2130771992, 2130771993, 2130771994,
            2130771995, 2130771996, 2130771997, 2130771998,
            2130771999, 2130772000, 2130772001, 2130772002
        };
        public static final int CellLayout_Layout_cellHSpan=2;
        public static final int CellLayout_Layout_cellVSpan=3;
        public static final int CellLayout_Layout_cellX=0;
        public static final int CellLayout_Layout_cellY=1;
        public static final int CellLayout_Layout_landscapeCellHSpan=10;
        public static final int CellLayout_Layout_landscapeCellVSpan=11;
        public static final int CellLayout_Layout_landscapeCellX=8;
        public static final int CellLayout_Layout_landscapeCellY=9;
        public static final int CellLayout_Layout_portraitCellHSpan=6;
        public static final int CellLayout_Layout_portraitCellVSpan=7;
        public static final int CellLayout_Layout_portraitCellX=4;
        public static final int CellLayout_Layout_portraitCellY=5;
        public static final int[] ExtAttribute={
            2130771988
        };
        public static final int ExtAttribute_fadeColor=0;
        public static final int[] GLViewSwitcher={
            2130771972, 2130771973, 2130771974, 2130771975,
            2130771976
        };
        public static final int GLViewSwitcher_animationDuration = 3;
        public static final int GLViewSwitcher_dynamic = 0;
        public static final int GLViewSwitcher_originZ = 2;
        public static final int GLViewSwitcher_zOrderOnTop = 1;
        public static final int GLViewSwitcher_zdeep = 4;
        public static final int[] GridView={
            2130771979
        };
        public static final int GridView_verticalSpacing=0;
        public static final int[] MaskView={
            2130771985, 2130771986, 2130771987
        };
        public static final int MaskView_frame = 0;
        public static final int MaskView_heightPercentToParent = 2;
        public static final int MaskView_widthPercentToParent = 1;
        public static final int[] SliderViewSwitcher={
            2130771977, 2130771978
        };
        public static final int SliderViewSwitcher_animAngle = 1;
        public static final int SliderViewSwitcher_animZ = 0;
        public static final int[] TabButton={
            2130771980, 2130771981, 2130771982, 2130771983,
            2130771984
        };
        public static final int TabButton_icon=1;
        public static final int TabButton_itemId=0;
        public static final int TabButton_label=2;
        public static final int TabButton_selected=3;
        public static final int TabButton_tabLayout=4;
    }
}
