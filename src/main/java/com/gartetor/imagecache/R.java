package com.gartetor.imagecache;

public final class R {
    public static final class anim {
        public static final int alpha_fade_in=0x7f040000;
        public static final int alpha_fade_out=0x7f040001;
        public static final int alpha_in=0x7f040002;
        public static final int alpha_out=0x7f040003;
        public static final int drag_scale=0x7f040005;
        public static final int fadein=0x7f040006;
        public static final int get_in_top=0x7f040007;
        public static final int get_out_top=0x7f040008;
        public static final int griditem_longclick_disappear=0x7f040009;
        public static final int hold=0x7f040011;
        public static final int layout_grid_fade=0x7f040012;
        public static final int push_left_in=0x7f040015;
        public static final int push_left_out=0x7f040016;
        public static final int push_right_in=0x7f040017;
        public static final int push_right_out=0x7f040018;
        public static final int push_top_out=0x7f040019;
        public static final int readviewfadeout=0x7f04001a;
        public static final int reaeviewfadein=0x7f04001b;
        public static final int recent_finish=0x7f04001c;
        public static final int rotate=0x7f04001d;
        public static final int scale_centern=0x7f04001e;
        public static final int scale_in_left=0x7f04001f;
        public static final int scale_out_left=0x7f040020;
        public static final int slide_in_bottom=0x7f04002f;
        public static final int slide_in_left=0x7f040031;
        public static final int slide_in_right=0x7f040032;
        public static final int slide_in_top=0x7f040033;
        public static final int slide_out_bottom=0x7f040034;
        public static final int slide_out_left=0x7f040036;
        public static final int slide_out_right=0x7f040037;
        public static final int slide_out_top=0x7f040038;
        public static final int translate_btn_end=0x7f04003b;
        public static final int translate_btn_speak=0x7f04003c;
        public static final int zoom_enter=0x7f04003d;
        public static final int zoom_exit=0x7f04003e;
    }
    public static final class attr {
        public static final int animAngle=0x7f01000a;
        public static final int animZ=0x7f010009;
        public static final int animationDuration=0x7f010007;
        public static final int cellHSpan=0x7f010019;
        public static final int cellVSpan=0x7f01001a;
        public static final int cellX=0x7f010017;
        public static final int cellY=0x7f010018;
        public static final int columnWidth=0x7f010000;
        public static final int dynamic=0x7f010004;
        public static final int editModeDrawable=0x7f010023;
        public static final int fadeColor=0x7f010014;
        public static final int frame=0x7f010011;
        public static final int heightPercentToParent=0x7f010013;
        public static final int horizontalSpacing=0x7f010001;
        public static final int icon=0x7f01000d;
        public static final int itemId=0x7f01000c;
        public static final int label=0x7f01000e;
        public static final int landscapeCellHSpan=0x7f010021;
        public static final int landscapeCellVSpan=0x7f010022;
        public static final int landscapeCellX=0x7f01001f;
        public static final int landscapeCellY=0x7f010020;
        public static final int longAxisCells=0x7f010016;
        public static final int numColumns=0x7f010003;
        public static final int originZ=0x7f010006;
        public static final int portraitCellHSpan=0x7f01001d;
        public static final int portraitCellVSpan=0x7f01001e;
        public static final int portraitCellX=0x7f01001b;
        public static final int portraitCellY=0x7f01001c;
        public static final int selected=0x7f01000f;
        public static final int shortAxisCells=0x7f010015;
        public static final int switchMinWidth=0x7f010037;
        public static final int switchPadding=0x7f010038;
        public static final int switchStyle=0x7f010024;
        public static final int switchTextAppearance=0x7f010036;
        public static final int tabLayout=0x7f010010;
        public static final int textAllCaps=0x7f01002c;
        public static final int textColorFZ=0x7f010025;
        public static final int textColorHighlight=0x7f010029;
        public static final int textColorHint=0x7f01002a;
        public static final int textColorLink=0x7f01002b;
        public static final int textOff=0x7f010030;
        public static final int textOn=0x7f01002f;
        public static final int textSizeFZ=0x7f010026;
        public static final int textStyle=0x7f010027;
        public static final int thumb=0x7f01002d;
        public static final int thumbTextPadding=0x7f010031;
        public static final int thumbTextPaddingBottom=0x7f010033;
        public static final int thumbTextPaddingLeft=0x7f010034;
        public static final int thumbTextPaddingRight=0x7f010035;
        public static final int thumbTextPaddingTop=0x7f010032;
        public static final int track=0x7f01002e;
        public static final int translateAnimationInterpolator=0x7f010002;
        public static final int typeface=0x7f010028;
        public static final int verticalSpacing=0x7f01000b;
        public static final int widthPercentToParent=0x7f010012;
        public static final int zOrderOnTop=0x7f010005;
        public static final int zdeep=0x7f010008;
    }
    public static final class color {
        public static final int audio_icon_bg=0x7f08003e;
        public static final int back_text_color=0x7f08003f;
        public static final int bar=0x7f080027;
        public static final int bg_activity=0x7f080031;
        public static final int black=0x7f08001f;
        public static final int blue_dark=0x7f080020;
        public static final int blue_style=0x7f08002d;
        public static final int bottom_tool_bar_bg=0x7f080026;
        public static final int customer_dialog_bg_color=0x7f08003b;
        public static final int dark_blue=0x7f080018;
        public static final int dark_gray=0x7f080019;
        public static final int default_style=0x7f080028;
        public static final int divider_line=0x7f080037;
        public static final int gray=0x7f08001e;
        public static final int gray_bg=0x7f08003a;
        public static final int gray_color=0x7f08002f;
        public static final int green_style=0x7f080029;
        public static final int light_blue=0x7f080017;
        public static final int list_item_bg=0x7f080025;
        public static final int more_dark_gray=0x7f08001a;
        public static final int normal_black=0x7f080035;
        public static final int normal_blue=0x7f080032;
        public static final int normal_gray=0x7f080033;
        public static final int normal_red=0x7f080036;
        public static final int normal_title_color=0x7f080034;
        public static final int pink_style=0x7f08002a;
        public static final int purple_style=0x7f08002c;
        public static final int red_style=0x7f08002b;
        public static final int side_menu_bg=0x7f080038;
        public static final int sidebar_bg=0x7f08003d;
        public static final int speech_bg_color=0x7f08003c;
        public static final int sub_top_bar=0x7f080030;
        public static final int text_shadow_dark_gray=0x7f080023;
        public static final int title_gray_bg=0x7f080024;
        public static final int trans=0x7f08001d;
        public static final int trans_black=0x7f080021;
        public static final int trans_gray=0x7f080022;
        public static final int view_selected=0x7f080039;
        public static final int white=0x7f080002;
        public static final int yellow_style=0x7f08002e;
    }
    public static final class dimen {
        public static final int text_size_button=0x7f0b0005;
        public static final int text_size_content=0x7f0b0009;
        public static final int text_size_item_content=0x7f0b0008;
        public static final int text_size_item_title=0x7f0b0006;
        public static final int text_size_main_page_item=0x7f0b000a;
        public static final int text_size_normal=0x7f0b0007;
        public static final int text_size_page_title=0x7f0b0004;
    }
    public static final class drawable {
        public static final int activity_back__press=0x7f020072;
        public static final int activity_back_normal=0x7f020073;
        public static final int activity_back_press=0x7f020074;
        public static final int back_white=0x7f020091;
        public static final int bg_input=0x7f0200b6;
        public static final int bg_toast=0x7f0200cd;
        public static final int bottom_toolbar_bg=0x7f0200fe;
        public static final int btn_back_bg=0x7f020101;
        public static final int btn_black_bg=0x7f02010b;
        public static final int btn_black_normal_xml=0x7f02010f;
        public static final int btn_black_pressed_xml=0x7f020111;
        public static final int btn_blue_bg=0x7f020113;
        public static final int btn_blue_normal_xml=0x7f020116;
        public static final int btn_blue_pressed_xml=0x7f020118;
        public static final int btn_cancel=0x7f02011d;
        public static final int btn_contact_normal=0x7f020123;
        public static final int btn_contact_pressed=0x7f020124;
        public static final int btn_logout_normal=0x7f02012f;
        public static final int btn_logout_press=0x7f020130;
        public static final int btn_red_bg=0x7f020149;
        public static final int btn_right=0x7f02014a;
        public static final int btn_shadow=0x7f020153;
        public static final int btn_speak=0x7f020155;
        public static final int btn_wrong=0x7f02015c;
        public static final int busy=0x7f02015f;
        public static final int button=0x7f020160;
        public static final int button_black_stroke=0x7f020161;
        public static final int button_blue_stroke=0x7f020162;
        public static final int button_gray_stroke=0x7f020164;
        public static final int button_red_stroke=0x7f020165;
        public static final int buttonleft=0x7f020167;
        public static final int buttonright=0x7f020168;
        public static final int circle=0x7f02018b;
        public static final int corner_bg=0x7f020190;
        public static final int customer_dialog_bg=0x7f020192;
        public static final int ibtn_web_home=0x7f0201e2;
        public static final int ic_img=0x7f0201ec;
        public static final int ic_rect_bg=0x7f0201f4;
        public static final int icon_speak=0x7f02021d;
        public static final int iv_search_bg=0x7f020235;
        public static final int light_blue_btn_bg=0x7f020238;
        public static final int loading_bg=0x7f020247;
        public static final int navigation_img_back=0x7f020269;
        public static final int navigation_img_done=0x7f02026a;
        public static final int normal_blue_rect=0x7f020273;
        public static final int normal_gray_rect=0x7f020274;
        public static final int right_arrow=0x7f02036e;
        public static final int root_bg=0x7f020371;
        public static final int rss_back=0x7f020374;
        public static final int rss_collected=0x7f020379;
        public static final int rss_share=0x7f020382;
        public static final int rss_text=0x7f020384;
        public static final int rss_uncollected=0x7f020385;
        public static final int search_normal=0x7f02039c;
        public static final int search_press=0x7f02039e;
        public static final int standard_button_background=0x7f0203f9;
        public static final int switch_bg_off=0x7f020406;
        public static final int switch_bg_on=0x7f020407;
        public static final int switch_thumb=0x7f020408;
        public static final int switch_thumb_xml=0x7f020409;
        public static final int switch_track_xml=0x7f02040a;
        public static final int title_button_selector=0x7f020427;
        public static final int toast_bg=0x7f020430;
        public static final int tools_blue_btn=0x7f020432;
        public static final int tools_blue_btn_0=0x7f020433;
        public static final int tools_btn_1=0x7f020434;
        public static final int tools_white_btn=0x7f020435;
        public static final int tools_white_btn_0=0x7f020436;
        public static final int top_toolbar_bg=0x7f020437;
        public static final int upload_icon=0x7f02043d;
        public static final int xlistview_arrow=0x7f020478;
    }
    public static final class id {
        public static final int bold=0x7f09000b;
        public static final int btnBack=0x7f090070;
        public static final int btnCancel=0x7f0900b6;
        public static final int btnDone=0x7f090076;
        public static final int btnEndSpeech=0x7f0900b2;
        public static final int btnLeft=0x7f0900b5;
        public static final int btnOk=0x7f090298;
        public static final int btnOper=0x7f0900bb;
        public static final int btnRight2=0x7f0900b7;
        public static final int btnSearch=0x7f090071;
        public static final int btnStartSpeech=0x7f0900b1;
        public static final int btnSubmit=0x7f090087;
        public static final int btnUpload=0x7f090073;
        public static final int btnaudioUpload=0x7f090072;
        public static final int glView=0x7f090579;
        public static final int ibtnWebHome=0x7f0900bf;
        public static final int italic=0x7f09000c;
        public static final int ivAddBook=0x7f0900b8;
        public static final int ivOper=0x7f0900bc;
        public static final int ivScan=0x7f0900b9;
        public static final int ivTitle=0x7f0900be;
        public static final int llGoHome=0x7f0900c1;
        public static final int monospace=0x7f09000f;
        public static final int myHeartBeatShapeView=0x7f0900b3;
        public static final int normal=0x7f09000a;
        public static final int pbLoading=0x7f090056;
        public static final int pbWait=0x7f09008b;
        public static final int pbWebClientWait=0x7f09059b;
        public static final int rlContent=0x7f090135;
        public static final int rootLayout=0x7f0900af;
        public static final int sans=0x7f09000d;
        public static final int serif=0x7f09000e;
        public static final int tab_button_icon=0x7f090577;
        public static final int tab_button_label=0x7f090578;
        public static final int title=0x7f090052;
        public static final int titleBar=0x7f090074;
        public static final int tvContent=0x7f0900b0;
        public static final int tvGoHome=0x7f0900c2;
        public static final int tvLanguage=0x7f0900c0;
        public static final int tvLoading=0x7f090159;
        public static final int tvMessage=0x7f090299;
        public static final int tvOper=0x7f0900bd;
        public static final int tvReload=0x7f09059c;
        public static final int tvTitle=0x7f090075;
        public static final int vContent=0x7f090297;
        public static final int viewWebContent=0x7f090582;
        public static final int webviewer=0x7f0905a1;
        public static final int wvContent=0x7f090137;
        public static final int xlistview_footer_content=0x7f0902b2;
        public static final int xlistview_footer_hint_textview=0x7f0902b4;
        public static final int xlistview_footer_progressbar=0x7f0902b3;
        public static final int xlistview_header_arrow=0x7f0902b9;
        public static final int xlistview_header_content=0x7f0902b5;
        public static final int xlistview_header_hint_textview=0x7f0902b7;
        public static final int xlistview_header_progressbar=0x7f0902ba;
        public static final int xlistview_header_text=0x7f0902b6;
        public static final int xlistview_header_time=0x7f0902b8;
    }
    public static final class layout {
        public static final int activity_comment_title=0x7f03001c;
        public static final int activity_speech=0x7f03002c;
        public static final int activity_top_bar=0x7f03002f;
        public static final int activity_top_bar_back_and_submit=0x7f030030;
        public static final int activity_top_bar_common=0x7f030031;
        public static final int activity_top_bar_gccx=0x7f030032;
        public static final int activity_top_bar_only_tvname=0x7f030033;
        public static final int customer_dialog=0x7f0300a8;
        public static final int customer_dialog_message=0x7f0300a9;
        public static final int ixlistview_footer=0x7f0300f2;
        public static final int ixlistview_header=0x7f0300f3;
        public static final int tab_button=0x7f0301ad;
        public static final int tab_host_activity=0x7f0301ae;
        public static final int titled_webview=0x7f0301b5;
        public static final int titled_webview_common=0x7f0301b6;
        public static final int titled_webview_gccx=0x7f0301b7;
        public static final int wait_circle_bar=0x7f0301c8;
        public static final int wait_circle_bar_with_text=0x7f0301c9;
        public static final int web_client=0x7f0301ca;
        public static final int webviewer=0x7f0301cd;
    }
    public static final class string {
        public static final int already_add_to_bookshelf=0x7f0a00ad;
        public static final int book_is_Downloading=0x7f0a00af;
        public static final int cancel=0x7f0a007e;
        public static final int continue_to_scan=0x7f0a00b1;
        public static final int dialog_cancel_button=0x7f0a00ab;
        public static final int dialog_confirm_button=0x7f0a00aa;
        public static final int done=0x7f0a0099;
        public static final int download_confirm_msg=0x7f0a00a9;
        public static final int error=0x7f0a009c;
        public static final int finish=0x7f0a00a0;
        public static final int goto_bookshelf=0x7f0a00ae;
        public static final int hide=0x7f0a009a;
        public static final int i_know=0x7f0a00b0;
        public static final int loading=0x7f0a00a1;
        public static final int loading_data_please_wait=0x7f0a0098;
        public static final int message_add_to_favorite=0x7f0a00a4;
        public static final int message_no_favorite=0x7f0a00a5;
        public static final int message_no_network=0x7f0a00a2;
        public static final int message_remove_from_favorite=0x7f0a00a6;
        public static final int retry=0x7f0a009d;
        public static final int setting=0x7f0a009e;
        public static final int submit=0x7f0a009f;
        public static final int switch_off=0x7f0a00a8;
        public static final int switch_on=0x7f0a00a7;
        public static final int text_iat_begin=0x7f0a00ac;
        public static final int webview_reload=0x7f0a00a3;
        public static final int xlistview_footer_hint_normal=0x7f0a0096;
        public static final int xlistview_footer_hint_ready=0x7f0a0097;
        public static final int xlistview_header_hint_loading=0x7f0a0094;
        public static final int xlistview_header_hint_normal=0x7f0a0092;
        public static final int xlistview_header_hint_ready=0x7f0a0093;
        public static final int xlistview_header_last_time=0x7f0a0095;
        public static final int yes=0x7f0a009b;
    }
    public static final class style {
        public static final int BtnBack=0x7f0c002f;
        public static final int Btn_Blue=0x7f0c0030;
        public static final int Btn_Blue_16=0x7f0c002e;
        public static final int Button_back_2_words_h=0x7f0c0044;
        public static final int Button_black_2_words_h=0x7f0c003e;
        public static final int Button_black_Cancel=0x7f0c003f;
        public static final int Button_blue=0x7f0c0040;
        public static final int Button_blue_2_words_h=0x7f0c0042;
        public static final int Button_blue_4_words_h=0x7f0c0043;
        public static final int Button_blue_Submit=0x7f0c0041;
        public static final int Button_red_2_words_h=0x7f0c0045;
        public static final int FullHeightDialog=0x7f0c004b;
        public static final int List_View_Style=0x7f0c0046;
        public static final int Switch=0x7f0c004c;
        public static final int Text_Black_18=0x7f0c0019;
        public static final int Text_Blue=0x7f0c002d;
        public static final int Text_Content2_14=0x7f0c0031;
        public static final int Text_Content_12=0x7f0c0028;
        public static final int Text_Content_14=0x7f0c0029;
        public static final int Text_Content_15=0x7f0c002a;
        public static final int Text_Content_16=0x7f0c002c;
        public static final int Text_Content_18=0x7f0c002b;
        public static final int Text_Default_15=0x7f0c001f;
        public static final int Text_Default_16=0x7f0c001e;
        public static final int Text_Title=0x7f0c0012;
        public static final int Text_Title_14=0x7f0c0020;
        public static final int Text_Title_15=0x7f0c0021;
        public static final int Text_Title_16=0x7f0c0022;
        public static final int Text_Title_17=0x7f0c0023;
        public static final int Text_Title_18=0x7f0c0024;
        public static final int Text_Title_19=0x7f0c0025;
        public static final int Text_Title_20=0x7f0c0026;
        public static final int Text_Title_24=0x7f0c0027;
        public static final int Text_Title_Page=0x7f0c0011;
        public static final int Text_White_12=0x7f0c001a;
        public static final int Text_White_14=0x7f0c001b;
        public static final int Text_White_16=0x7f0c001c;
        public static final int Text_White_18=0x7f0c001d;
        public static final int ToolsButton=0x7f0c0047;
        public static final int ToolsButton_Blue=0x7f0c004a;
        public static final int ToolsButton_White=0x7f0c0048;
        public static final int ToolsButton_White_Note=0x7f0c0049;
        public static final int btn_stroke_black_default=0x7f0c0035;
        public static final int btn_stroke_blue_default=0x7f0c0036;
        public static final int btn_stroke_red_default=0x7f0c0037;
        public static final int button_stroke_black_3_words=0x7f0c0038;
        public static final int button_stroke_black_4_words=0x7f0c0039;
        public static final int button_stroke_blue_3_words=0x7f0c003a;
        public static final int button_stroke_blue_4_words=0x7f0c003b;
        public static final int button_stroke_red_3_words=0x7f0c003c;
        public static final int button_stroke_red_4_words=0x7f0c003d;
        public static final int customer_dialog=0x7f0c004f;
        public static final int infocomplete=0x7f0c0051;
        public static final int infocomplete_text=0x7f0c0052;
        public static final int loading_dialog=0x7f0c0050;
        public static final int popup_window=0x7f0c004d;
        public static final int popup_window_img_msg_preview=0x7f0c004e;
        public static final int popupwindow_anmation=0x7f0c0032;
        public static final int popupwindow_bottom_anmation=0x7f0c0033;
        public static final int spinner_bottom=0x7f0c0034;
        public static final int text_black=0x7f0c0005;
        public static final int text_black_11=0x7f0c0006;
        public static final int text_black_12=0x7f0c0007;
        public static final int text_black_13=0x7f0c0008;
        public static final int text_black_14=0x7f0c0009;
        public static final int text_black_15=0x7f0c000a;
        public static final int text_content=0x7f0c0016;
        public static final int text_content_list_item=0x7f0c0014;
        public static final int text_input_hint=0x7f0c0017;
        public static final int text_main_page_item=0x7f0c0018;
        public static final int text_title_bookshelf=0x7f0c0015;
        public static final int text_title_list_item=0x7f0c0013;
        public static final int text_white=0x7f0c0000;
        public static final int text_white_10=0x7f0c0001;
        public static final int text_white_14=0x7f0c0002;
        public static final int text_white_16=0x7f0c0003;
        public static final int text_white_18=0x7f0c0004;
        public static final int text_wood=0x7f0c000e;
        public static final int text_wood_16=0x7f0c000b;
        public static final int text_wood_dark=0x7f0c000f;
        public static final int text_wood_dark_13=0x7f0c000c;
        public static final int text_wood_dark_15=0x7f0c000d;
        public static final int text_wood_dark_16=0x7f0c0010;
    }
    public static final class styleable {
        public static final int[] AbsAdapterView={
                0x0101013f, 0x01010140, 0x7f010000, 0x7f010001,
                0x7f010002, 0x7f010003
        };
        public static final int AbsAdapterView_android_minHeight=1;
        public static final int AbsAdapterView_android_minWidth=0;
        public static final int AbsAdapterView_columnWidth=2;
        public static final int AbsAdapterView_horizontalSpacing=3;
        public static final int AbsAdapterView_numColumns=5;
        public static final int AbsAdapterView_translateAnimationInterpolator=4;
        public static final int[] CellLayout={
                0x7f010015, 0x7f010016
        };
        public static final int[] CellLayout_Layout={
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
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
        public static final int CellLayout_longAxisCells=1;
        public static final int CellLayout_shortAxisCells=0;
        public static final int[] ClassifyEditor={
                0x7f010023
        };
        public static final int ClassifyEditor_editModeDrawable=0;
        public static final int[] ExtAttribute={
                0x7f010014
        };
        public static final int ExtAttribute_fadeColor=0;
        public static final int[] GLViewSwitcher={
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008
        };
        public static final int GLViewSwitcher_animationDuration=3;
        public static final int GLViewSwitcher_dynamic=0;
        public static final int GLViewSwitcher_originZ=2;
        public static final int GLViewSwitcher_zOrderOnTop=1;
        public static final int GLViewSwitcher_zdeep=4;
        public static final int[] GridView={
                0x7f01000b
        };
        public static final int GridView_verticalSpacing=0;
        public static final int[] MaskView={
                0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int MaskView_frame=0;
        public static final int MaskView_heightPercentToParent=2;
        public static final int MaskView_widthPercentToParent=1;
        public static final int[] SliderViewSwitcher={
                0x7f010009, 0x7f01000a
        };
        public static final int SliderViewSwitcher_animAngle=1;
        public static final int SliderViewSwitcher_animZ=0;
        public static final int[] Switch={
                0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
                0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
                0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038
        };
        public static final int[] Switch_Style={
                0x7f010024
        };
        public static final int Switch_Style_switchStyle=0;
        public static final int Switch_switchMinWidth=10;
        public static final int Switch_switchPadding=11;
        public static final int Switch_switchTextAppearance=9;
        public static final int Switch_textOff=3;
        public static final int Switch_textOn=2;
        public static final int Switch_thumb=0;
        public static final int Switch_thumbTextPadding=4;
        public static final int Switch_thumbTextPaddingBottom=6;
        public static final int Switch_thumbTextPaddingLeft=7;
        public static final int Switch_thumbTextPaddingRight=8;
        public static final int Switch_thumbTextPaddingTop=5;
        public static final int Switch_track=1;
        public static final int[] TabButton={
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010
        };
        public static final int TabButton_icon=1;
        public static final int TabButton_itemId=0;
        public static final int TabButton_label=2;
        public static final int TabButton_selected=3;
        public static final int TabButton_tabLayout=4;
        public static final int[] TextAppearance={
                0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
                0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
        };
        public static final int TextAppearance_textAllCaps=7;
        public static final int TextAppearance_textColorFZ=0;
        public static final int TextAppearance_textColorHighlight=4;
        public static final int TextAppearance_textColorHint=5;
        public static final int TextAppearance_textColorLink=6;
        public static final int TextAppearance_textSizeFZ=1;
        public static final int TextAppearance_textStyle=2;
        public static final int TextAppearance_typeface=3;
    }
}
