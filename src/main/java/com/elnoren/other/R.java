package com.elnoren.other;

public final class R {
    public static final class attr {
        public static final int columnWidth=0x7f010000;
        public static final int horizontalSpacing=0x7f010001;
        public static final int translateAnimationInterpolator=0x7f010002;
        public static final int numColumns=0x7f010003;
        public static final int dynamic=0x7f010004;
        public static final int zOrderOnTop=0x7f010005;
        public static final int originZ=0x7f010006;
        public static final int animationDuration=0x7f010007;
        public static final int zdeep=0x7f010008;
        public static final int animZ=0x7f010009;
        public static final int animAngle=0x7f01000a;
        public static final int itemId=0x7f01000c;
        public static final int verticalSpacing=0x7f01000b;
        public static final int icon=0x7f01000d;
        public static final int label=0x7f01000e;
        public static final int selected=0x7f01000f;
        public static final int tabLayout=0x7f010010;
        public static final int frame=0x7f010011;
        public static final int widthPercentToParent=0x7f010012;
        public static final int heightPercentToParent=0x7f010013;
        public static final int fadeColor=0x7f010014;
        
        public static final int shortAxisCells=0x7f010015;
        public static final int longAxisCells=0x7f010016;
        public static final int cellX=0x7f010017;
        public static final int cellY=0x7f010018;
        public static final int cellHSpan=0x7f010019;
        public static final int cellVSpan=0x7f01001a;
        public static final int portraitCellX=0x7f01001b;
        public static final int portraitCellY=0x7f01001c;
        public static final int portraitCellHSpan=0x7f01001d;
        public static final int portraitCellVSpan=0x7f01001e;
        public static final int landscapeCellX=0x7f01001f;
        public static final int landscapeCellY=0x7f010020;
        public static final int landscapeCellHSpan=0x7f010021;
        public static final int landscapeCellVSpan=0x7f010022;
    }
    public static final class color {
        public static final int white=0x7f080002;
        public static final int gray=0x7f08001e;
        public static final int black=0x7f08001f;
        public static final int trans=0x7f08001d;
    }
    public static final class drawable {
        public static final int loading_bg=0x7f020247;
        public static final int xlistview_arrow=0x7f020478;//箭头
    }
    public static final class id {
        public static final int tab_button_icon=0x7f090577;
        public static final int tab_button_label=0x7f090578;
        public static final int glView=0x7f090579;
        
        public static final int tvLoading=0x7f090159;//加载显示文本
        public static final int pbLoading=0x7f090056;
        
        public static final int pbWait=0x7f09008b;
        public final static int xlistview_header_arrow=0x7f0902b9;//箭头图标
        public final static int xlistview_header_hint_textview=0x7f0902b7;//箭头提示
        public final static int xlistview_header_progressbar=0x7f0902ba;//进度条
        public final static int xlistview_header_text=0x7f0902b6;//状态文本
        public final static int xlistview_header_time=0x7f0902b8;//更新时间
        public final static int xlistview_footer_progressbar=0x7f0902b3;//进度条
        public final static int xlistview_footer_hint_textview=0x7f0902b4;//footer文本
        
        /** xlistview Header **/
        public final static int xlistview_header_content = 0x7f0902b5;//header视图顶级view
        public final static int xlistview_footer_content = 0x7f0902b2;//footer视图顶级view
    }

    /**
     * tab_button	:底部工具栏按钮
     * tab_host_activity:	TabHost
     * 
     */
    public static final class layout {
    	public static final int tab_button=0x7f0301ad;//底部工具栏按钮
        public static final int tab_host_activity=0x7f0301ae;//TabHost
        public static final int wait_circle_bar=0x7f0301c8;
        public static final int wait_circle_bar_with_text=0x7f0301c9;
        
        /**footer**/
        public static final int ixlistview_footer=0x7f0300f2; //footer
        /**header**/
        public static final int ixlistview_header=0x7f0300f3; //header
    }

    public static final class string
    {
    	public static final int update_url=0x7f0a00d6;
    	public static final int loading_data_please_wait=0x7f0a0098;//默认的加载提示文本
    	public static final int xlistview_footer_hint_normal=0x7f0a0096;//普通
    	public static final int xlistview_footer_hint_ready=0x7f0a0097;//准备
    	public static final int xlistview_header_hint_loading=0x7f0a0094;//加载中
    	public static final int xlistview_header_hint_ready=0x7f0a0093;//准备
    	public static final int xlistview_header_hint_normal=0x7f0a0092;//下拉刷新
    	public static final int xlistview_header_last_time=0x7f0a0095;//上次刷新时间:
    }

    public static final class style
    {
    	public static final int text_white=0x7f0c0000;
        public static final int text_white_10=0x7f0c0001;
        public static final int text_white_14=0x7f0c0002;
        public static final int text_white_16=0x7f0c0003;
        public static final int text_white_18=0x7f0c0004;
        
        public static final int text_black=0x7f0c0005;
        public static final int text_black_11=0x7f0c0006;
        public static final int text_black_12=0x7f0c0007;
        public static final int text_black_13=0x7f0c0008;
        public static final int text_black_14=0x7f0c0009;
        public static final int text_black_15=0x7f0c000a;
        
        public static final int text_wood=0x7f0c000e;
        public static final int text_wood_16=0x7f0c000b;
        public static final int text_wood_dark=0x7f0c000f;
        public static final int text_wood_dark_13=0x7f0c000c;
        public static final int text_wood_dark_15=0x7f0c000d;
        public static final int text_wood_dark_16=0x7f0c0010;
    }
    public static final class styleable {
        public static final int[] AbsAdapterView=new int[]{android.R.attr.minWidth,android.R.attr.minHeight,
        	R.attr.columnWidth,R.attr.horizontalSpacing,R.attr.translateAnimationInterpolator,R.attr.numColumns};
        public static final int AbsAdapterView_android_minHeight=1;
        public static final int AbsAdapterView_android_minWidth=0;
        public static final int AbsAdapterView_columnWidth=2;
        public static final int AbsAdapterView_horizontalSpacing=3;
        public static final int AbsAdapterView_translateAnimationInterpolator=4;
        public static final int AbsAdapterView_numColumns=5;
        public static final int[] GLViewSwitcher=new int[]{R.attr.dynamic,R.attr.zOrderOnTop,
        	R.attr.originZ,R.attr.animationDuration,R.attr.zdeep};
        public static final int GLViewSwitcher_dynamic=0;
        public static final int GLViewSwitcher_zOrderOnTop=1;
        public static final int GLViewSwitcher_originZ=2;
        public static final int GLViewSwitcher_animationDuration=3;
        public static final int GLViewSwitcher_zdeep=4;
        public static final int[] SliderViewSwitcher=new int[]{R.attr.animZ,R.attr.animAngle};
        public static final int SliderViewSwitcher_animZ=0;
        public static final int SliderViewSwitcher_animAngle=1;
        public static final int[] TabButton=new int[]{R.attr.itemId,R.attr.icon,R.attr.label,R.attr.selected,R.attr.tabLayout};
        public static final int TabButton_itemId=0;
        public static final int TabButton_icon=1;
        public static final int TabButton_label=2;
        public static final int TabButton_selected=3;
        public static final int TabButton_tabLayout=4;
        
        public static final int[] MaskView=new int[]{R.attr.frame,R.attr.widthPercentToParent,R.attr.heightPercentToParent};
        public static final int MaskView_frame=0;
        public static final int MaskView_widthPercentToParent=1;
        public static final int MaskView_heightPercentToParent=2;
        
        public static final int[] ExtAttribute=new int[]{R.attr.fadeColor};
        public static final int ExtAttribute_fadeColor=0;
        
        public static final int[] CellLayout=new int[]{R.attr.shortAxisCells,R.attr.longAxisCells};
        public static final int CellLayout_shortAxisCells = 0;
        public static final int CellLayout_longAxisCells = 1;
        public static final int[] CellLayout_Layout=new int[]{R.attr.cellX,R.attr.cellY,R.attr.cellHSpan,
			R.attr.cellVSpan,R.attr.portraitCellX,R.attr.portraitCellY,R.attr.portraitCellHSpan,
			R.attr.portraitCellVSpan,R.attr.landscapeCellX,R.attr.landscapeCellY,R.attr.landscapeCellHSpan,
			R.attr.landscapeCellVSpan};
        public static final int CellLayout_Layout_cellX = 0;
        public static final int CellLayout_Layout_cellY = 1;
        public static final int CellLayout_Layout_cellHSpan = 2;
        public static final int CellLayout_Layout_cellVSpan = 3;
        public static final int CellLayout_Layout_portraitCellX = 4;
        public static final int CellLayout_Layout_portraitCellY = 5;
        public static final int CellLayout_Layout_portraitCellHSpan = 6;
        public static final int CellLayout_Layout_portraitCellVSpan = 7;
        public static final int CellLayout_Layout_landscapeCellX = 8;
        public static final int CellLayout_Layout_landscapeCellY = 9;
        public static final int CellLayout_Layout_landscapeCellHSpan = 10;
        public static final int CellLayout_Layout_landscapeCellVSpan = 11;
        public static final int[] GridView = {R.attr.verticalSpacing};
        public static final int GridView_verticalSpacing = 0;
    }
}
