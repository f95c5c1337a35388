/*
 * Manages the popups shown while the reader selects or annotates text: a magnifier, a context menu
 * whose buttons depend on a menu type, a note-text dialog, a web-search chooser and a color
 * picker. The host should call setScreenSize and setPopupPos before showing anything, because
 * positions are computed from them. It must also register an OnNoteMenuClickListener before any
 * button is tapped, since the button paths report to it as (menu type, button code, port or
 * resource id, color). State set by showNotePopupMenu and the search chooser (parent, resId,
 * noteStatus, searchPort) is read later by the button callbacks and goSearch.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NotePopMenu {
    private Context mContext;
    private PopupWindow noteMagnifier;             //放大镜
    private PopupWindow noteMenu;
    private Button btnCopy;
    private Button btnHighlight;
    private Button btnNoteText;
    private Button btnSearch;
    private Button btnViewNoteText;
    private Button btnColor;
    private Button btnDelete;
    private Button btnSelectAll;
    /**
     * Set to 0, 1 or 2 by the search chooser and read by getSearchUrl, so goSearch uses whichever
     * engine was picked last.
     */
    public int searchPort;  //search主站端口
    private OnNoteMenuClickListener menuClicked;
    /**
     * Menu type from the last showNotePopupMenu call; it starts at -1 so it matches none of the
     * types 1, 2 or other values passed in before the first show.
     */
    public int noteStatus;
    /**
     * Text prefilled into the note dialog; setNoteTagText replaces it, and null shows as an empty
     * field.
     */
    private String mTagText="";
    /**
     * Anchor view saved by showNotePopupMenu so the color button can later show its popup over the
     * same view.
     */
    private View parent;
    private ImageView imgMagnifier;
    /**
     * Vertical gap in pixels kept between the touch point and the magnifier window.
     */
    private int MAGNIFIER_SPACE;
    private Point popupPos;                 // 弹出菜单的位置

     private Point screenSize;               //当前屏幕大小
    private PopupWindow mNoteColorPopupWindow;
    private ImageButton ibtnYel;
    private ImageButton ibtnRed;
    private ImageButton ibtnGrn;
    private ImageButton ibtnBlu;
    private ImageButton ibtnPink;
    /**
     * Color index 0 to 4 chosen in the color popup; a click from an unrecognised view leaves the
     * previous value.
     */
    private int mColor;
    /**
     * Passed through unchanged as the third listener argument when a color is chosen.
     */
    private int resId;

    /**
     * When false, the type 1 menu hides the color and delete buttons and relabels the view button.
     */
    private boolean isMyNote=true;
    public NotePopMenu(Context context) {
        this.mContext = context;
        initMember();

    }

    private void initMember()
    {
        noteStatus=-1;
        MAGNIFIER_SPACE = 20;
        popupPos = new Point(0, 0);
        screenSize = new Point(0, 0);
    }

    public void showNoteMagnifier(View parent, Bitmap bmp, int x, int y) {
        showNoteMagnifier(parent, bmp, x, y, 0);
    }


    // 是否需要更换背景
    private boolean magnifierBgChanged = false;

    /**
     * Positions a magnifier window of assumed size 126x82 centered horizontally on x; it sits
     * above the touch point unless that would cross the top edge. yoff widens the vertical gap in
     * both directions.
     */
    public void showNoteMagnifier(View parent, Bitmap bmp, int x, int y, int yoff) {
        int width = 126;
        int height = 82;

        // The window and its image view are inflated once and then reused by later calls.
        if (noteMagnifier == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "note_magnifier_epub"), null);

            imgMagnifier = (ImageView) view.findViewById(Res.getResourceId(parent.getContext(), "id", "img_magnifier"));

            noteMagnifier = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        }
        // The rounded copy may be null if allocation fails, leaving the image view empty.
        imgMagnifier.setImageBitmap(getRoundCornerBitmap(bmp, 3));

        // 63 is half the assumed width. For example, x=700 on a 720-wide screen gives 637, which
        // is then clamped to 720-126=594; x=30 gives 0.
        int xPos = Math.max(0, x - 63);
        xPos = Math.min(xPos, screenSize.x - width);
        int yPos;
        // Example with yoff 0: y=90 gives 90-20=70, which is under 82, so the window goes below at
        // 90+82+20=192; y=300 puts it above at 300-82-20=198.
        if (y - MAGNIFIER_SPACE - yoff < height) {
            // 超过顶部, 显示到下面
            yPos = y + height + MAGNIFIER_SPACE + yoff;

            // Records that the below-style background is set, so the normal background is restored
            // only once when the window moves back above.
            magnifierBgChanged = true;
            imgMagnifier.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_copymagnifier_plus"));
        } else {
            // 显示到上面
            yPos = y - height - MAGNIFIER_SPACE - yoff;

            if (magnifierBgChanged) {
                magnifierBgChanged = false;
                imgMagnifier.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_copymagnifier"));
            }
        }

        // A hidden window is shown at the position; a shown one is just moved, and -1 keeps its
        // current size.
        if (!noteMagnifier.isShowing()) {
            noteMagnifier.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
        } else {
            noteMagnifier.update(xPos, yPos, -1, -1);
        }
    }

    public void hideNoteMagnifier() {
        if (noteMagnifier != null && noteMagnifier.isShowing()) {
            noteMagnifier.dismiss();
        }
    }

    /**
     * Opens a 445x356 note dialog at 90 percent opacity. However it is dismissed, including by
     * touching outside, the listener receives the dialog's text with button 0.
     */
    private void showNoteTagDialog() {
        Dialog dialog = new Dialog(mContext,Res.getResourceId(mContext, "style", "myNoteDialogEp"));
        LayoutInflater factory = LayoutInflater.from(mContext);
        final View DialogView = factory.inflate(Res.getResourceId(mContext, "layout", "note_tag_edt_epub"), null);

        dialog.setContentView(DialogView);
        dialog.setCanceledOnTouchOutside(true); // 设置窗口外可点击
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = 445; // 宽度,防止出现最小宽度
        lp.height = 356; // 高度
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        final TextView tvNoteMsg = (TextView) DialogView.findViewById(Res.getResourceId(mContext, "id", "noteTagText"));
        tvNoteMsg.setEnabled(true);
        if(mTagText!=null) {
            tvNoteMsg.setText(mTagText);
        }
        else
        {
            tvNoteMsg.setText("");
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Editable edtNote= tvNoteMsg.getEditableText();
                  menuClicked.onNoteTagDialogDismiss(0, edtNote.toString());
            }
        });
        dialog.show();

    }
    public void setNoteTagText(String Msg)
    {
        mTagText=Msg;
    }

    /**
     * The type selects the button set: 1 is note settings, 2 is view note, any other value is
     * selected text. Each call inflates a fresh layout and rebinds the button fields. A new
     * PopupWindow, with its listeners, is created only when noteMenu is null, which is on first
     * use or after the type changes.
     */
    public void showNotePopupMenu(View parent, int type , int resId) {
        this.resId = resId;
        this.parent=parent;
        if (noteStatus != type) {
            noteMenu =null;
        }
        noteStatus = type;
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "book_note_menu_popup_pdf"), null);
        btnCopy =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_copy"));
        btnHighlight = (Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_highlight"));
        btnNoteText =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_note_text"));
        btnSearch =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_search"));
        btnSelectAll =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_select_all"));
        btnViewNoteText =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_view_note_text"));
        btnColor =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_color"));
        btnDelete =(Button) view.findViewById(Res.getResourceId(mContext, "id", "btn_delete"));
        if (noteMenu == null) {
            noteMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addButtonClickListener();
    }

        int xPos;
        int yPos;

        if (type == 1) // 标注设置(修改标注色或添加或删除标注)
        {
            btnCopy.setVisibility(View.GONE);
            btnHighlight.setVisibility(View.GONE);
            btnNoteText.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            btnColor .setVisibility(View.VISIBLE);
            btnDelete .setVisibility(View.VISIBLE);
            btnViewNoteText.setVisibility(View.VISIBLE);
            // For a note the user does not own, only the view button stays visible, and it is
            // relabeled when the string resource is non-empty.
            if(!isMyNote) {
                btnColor.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                String btnText=mContext.getString(Res.getResourceId(mContext, "string", "view_note_text_no_edit"));
                if(btnText!=null&&btnText.length()>0) {
                    btnViewNoteText.setText(btnText);
                }
            }

            // Type 1 and type 2 offsets are applied relative to popupPos without clamping to the
            // screen.
            xPos = popupPos.x - 30;
            yPos = popupPos.y - 60;
        } else if (type == 2) // 查看笔记
        {
            btnCopy.setVisibility(View.GONE);
            btnHighlight.setVisibility(View.GONE);
            btnNoteText.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.GONE);
            btnColor.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnSelectAll.setVisibility(View.VISIBLE);
            btnViewNoteText .setVisibility(View.GONE);

            xPos = popupPos.x - 40;
            yPos = popupPos.y - 70;

        } else // 选中文字
        {
            // Example: popupPos (700, 300) on a 720-wide screen gives xPos 605, then min(605, 470)
            // = 470, and yPos 240; a point near the top-left corner clamps both to 0.
            xPos = Math.max(0, popupPos.x - 95);
            yPos = Math.max(0, popupPos.y - 60);
            xPos = Math.min(xPos, screenSize.x - 250);
        }
        noteMenu.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void hideNotePopupMenu() {
        if (noteMenu != null && noteMenu.isShowing()) {
            noteMenu.dismiss();
        }
    }

    /**
     * Stored as given; it is read whenever the menu or the color popup is positioned.
     */
    public void setPopupPos(Point point) {
        popupPos = point;
    }
    public void setScreenSize(Point p)
    {
        this.screenSize=p;
    }
    public void setOnlicklistener(OnNoteMenuClickListener listener) {
        menuClicked = listener;
    }
    /**
     * Reports a plain button tap, with 0 in the port and color slots.
     */
    private void buttonClicked(int menuType,int id)
    {
        menuClicked.onNoteMenuTapConfirmed(menuType, id, 0, 0);
    }
    private void buttonSearchClicked(int menuType,int id,int port)
    {
        menuClicked.onNoteMenuTapConfirmed(menuType, id, port, 0);
    }

    /**
     * Reports button code 5, with the resource id in the third slot and the color index in the
     * fourth, as the listener javadoc describes.
     */
    private void setColor(int color,int resId)
    {
        menuClicked.onNoteMenuTapConfirmed(0, 5, resId, color);
    }
    /**
     * Button codes sent to the listener: copy (0,0), highlight (0,1), select all (0,4), delete
     * (0,6), view note (1,2) followed by the dialog. Search first opens the engine chooser, note
     * text opens the dialog directly, and color opens the color popup.
     */
    private void addButtonClickListener(){

        btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                buttonClicked(0, 0);
			}
		});
        btnHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(0, 1);
            }
        });
        btnNoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteTagDialog();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchClicked();
            }
        });
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(0, 4);
            }
        });
        btnViewNoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the dialog is built, so a host that calls
                // setNoteTagText inside this callback has that text shown, because
                // showNoteTagDialog reads mTagText afterwards.
                buttonClicked(1, 2);
                showNoteTagDialog();

            }
        });
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteColorPopup(NotePopMenu.this.parent);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(0, 6);
            }
        });
    }

    /**
     * Shows three engine names in a list. The chosen index becomes searchPort and is reported as
     * (0,3,port); opening the browser is left to the host calling goSearch.
     */
    private void searchClicked(){
        final Resources localResources = mContext.getResources();
        String[] arrayOfString = new String[3];
        arrayOfString[0] = localResources.getString(Res.getResourceId(mContext, "string", "search_web_zhizhen"));
        arrayOfString[1] =localResources.getString(Res.getResourceId(mContext, "string", "search_web_baidu"));
        arrayOfString[2] = localResources.getString(Res.getResourceId(mContext, "string", "search_web_google"));
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mContext);
        localBuilder.setTitle(localResources.getString(Res.getResourceId(mContext, "string", "search_web_title")));
        localBuilder.setItems(arrayOfString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A which value outside 0 to 2 leaves the port at 0.
				searchPort = 0;
				switch (which) {
				case 0:
					searchPort = 0;
					break;
				case 1:
					searchPort = 1;
					break;
				case 2:
					searchPort = 2;
					break;

				default:
					break;
				}
                buttonSearchClicked(0,3,searchPort);
			}
		});
		localBuilder.show();
    }

    /**
     * Truncates the key to 8 characters, then URL-encodes it as GB2312; "abcdefghij" becomes
     * "abcdefgh" before encoding. If the charset is unsupported, the truncated text is returned
     * unencoded.
     */
    private String getEncodeKey(String skey)
    {
        // 字符数限制为8个
        final int COUNT = 8;
        String rtVal = skey;
        if (skey.length() > COUNT)
        {
            rtVal = skey.substring(0, COUNT);
        }
        try {
            rtVal = URLEncoder.encode(rtVal, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return rtVal;
    }
    // 返回对应端口的搜索地址
    private String getSearchUrl(String key)
    {
        // Stays null for a null or empty key; a searchPort outside 0 to 2 yields "", which
        // goSearch also treats as nothing to open.
        String url = null;
        if (key != null && key.length() > 0)
        {
            String encodeText=getEncodeKey(key);
            url = "";
            switch (searchPort)
            {
                case 0:// zhizhen
                {
                    url += "http://search.example/kn/search.jhtml?ec=gb2312&sw=";
                    url += encodeText;
                    url += "&channel=search";
                }
                break;
                case 1:// 百度
                {
                    url += "http://www.baidu.com/s?wd=";
                    url += encodeText;
                }
                break;
                case 2:// google
                {
                    url += "http://www.google.com.hk/search?q=";
                    url += encodeText;
                }
                break;
            }
        }
        return url;
    }
    /**
     * Builds the URL for the last chosen engine and opens it with an ACTION_VIEW intent only when
     * it is non-empty.
     */
    public void goSearch(String srcKey)
    {
        String url;
        url=getSearchUrl(srcKey);
        if(url!=null&&!url.equals("")) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

    }
    /**
     * Masks the bitmap with a rounded rectangle of radius roundPX and dims it slightly. Returns
     * null for null input or when the copy cannot be allocated.
     */
    private static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPX) {
        Bitmap rcbmp = null;
        if (bitmap != null) {
            try {
                rcbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError err) {
                Log.e("NotePopMenu", "get round corner bitmap error: " + err.toString());
                return null;
            }
            final Canvas canvas = new Canvas(rcbmp);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The source is scaled into a fixed 118x64 area in the top-left, whatever its own
            // size.
            final Rect rctD = new Rect(0, 0, 118, 64);
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);

            // Paints the opaque rounded shape that the next draw is clipped against.
            canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
            // SRC_IN keeps bitmap pixels only where the rounded shape was painted, so the corners
            // stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rctD, paint);
            // A color with alpha 0x20 lays a faint gray tint over the whole result.
            canvas.drawColor(0x20424242);
        }

        return rcbmp;
    }

    public Bitmap getZoneBitmap(Bitmap bmp, int x, int y) {
        return getZoneBitmap(bmp, x, y, null);
    }

    /**
     * Crops a 113x61 region around (x, y), clamped inside bmp. With no size, x=100 and y=100 give
     * origin (44, 70). With size (20, 10), they give 100-133/2=34 and 100-71/2=65. Returns null if
     * bmp is null or memory runs out.
     */
    public Bitmap getZoneBitmap(Bitmap bmp, int x, int y, Point size) {
        if (bmp == null)
            return null;

        int width = 113;
        int height = 61;

		int xPos,yPos;
        if(size!=null)
        {
            xPos = x-(size.x+width)/2;
            yPos=y-(size.y+height)/2;
        }
        else
        {
            xPos = x-56;
            yPos=y-30;
        }
        xPos = Math.min(Math.max(0, xPos), bmp.getWidth() - width);
        yPos = Math.min(Math.max(0, yPos), bmp.getHeight() - height);

        Bitmap zoneBitmap = null;
        try {
            zoneBitmap = Bitmap.createBitmap(bmp, xPos, yPos, width, height);
        } catch (OutOfMemoryError e) {
        }
        return zoneBitmap;
    }

    /**
     * Hides the menu first, then builds a new focusable color popup on each call, placed at
     * popupPos.x and 60 pixels above popupPos.y.
     */
    private void showNoteColorPopup(View parent) {
        this.hideNotePopupMenu();
        LayoutInflater factory = LayoutInflater.from(mContext);
        final View colorDlgView = factory.inflate(Res.getResourceId(mContext, "layout", "note_color_epub_dlg"), null);
        ibtnYel = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToYel"));
        ibtnRed = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToRed"));
        ibtnBlu = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToBlu"));
        ibtnGrn = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToGrn"));
        ibtnPink = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToPink"));
        LinearLayout mLayoutNoteColorWinBack = (LinearLayout) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "note_color_win_back"));

        mLayoutNoteColorWinBack.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back"));

        NoteColorBtnListener ibtnListener = new NoteColorBtnListener();
        ibtnYel.setOnClickListener(ibtnListener);
        ibtnRed.setOnClickListener(ibtnListener);
        ibtnBlu.setOnClickListener(ibtnListener);
        ibtnGrn.setOnClickListener(ibtnListener);
        ibtnPink.setOnClickListener(ibtnListener);
        mNoteColorPopupWindow = new PopupWindow(colorDlgView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xa7b15);
        mNoteColorPopupWindow.setBackgroundDrawable(dw);
        mNoteColorPopupWindow.setFocusable(true);
        int offsetX = popupPos.x;
        int offsetY = popupPos.y - 60;
        mNoteColorPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, offsetX, offsetY);

    }

    /**
     * 按钮监听接口
     */
    public interface OnNoteMenuClickListener {

        /**
         * 按钮点击事件
         * @param type 哪个菜单
         * @param btn 哪个按钮
         * @param searchType 搜索端口, 设置颜色时为资源id
         * @param noteColor 标注选择的颜色
         */
        public void onNoteMenuTapConfirmed(int type, int btn ,int searchType , int noteColor);

        /**
         * In the shown code btn is always 0; strTagMsg is the dialog's text at dismissal.
         */
        public void onNoteTagDialogDismiss(int btn ,String strTagMsg);
    }

    /**
     * Maps the tapped button's id to color index 0 to 4, reports it with the current resId, then
     * closes the color popup.
     */
    class NoteColorBtnListener implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if (Res.getResourceId(mContext, "id", "mNoteColorDlgToYel") == id) {
                mColor = 0;
            } else if (Res.getResourceId(mContext, "id", "mNoteColorDlgToRed") == id) {
                mColor = 1;
            } else if (Res.getResourceId(mContext, "id", "mNoteColorDlgToGrn") == id) {
                mColor = 2;
            } else if (Res.getResourceId(mContext, "id", "mNoteColorDlgToBlu") == id) {
                mColor = 3;
            } else if (Res.getResourceId(mContext, "id", "mNoteColorDlgToPink") == id) {
                mColor = 4;
            }

            setColor(mColor,resId);
            if (mNoteColorPopupWindow != null && mNoteColorPopupWindow.isShowing()) {
                mNoteColorPopupWindow.dismiss();
            }
        }
    }

    /**
     * resId is also overwritten by every showNotePopupMenu call, so a value set here lasts only
     * until the next menu is shown.
     */
    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
