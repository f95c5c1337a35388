/*
 * Maps user actions to named events and, when ConstantModule.isUseBaiduModule is on and the proxy
 * class is set, forwards them by reflection. Each public onX method calls onBaiduEvent with an
 * event id, a label, a count of 1 and a method name. Of these, only the method name and the
 * context go further: a public method of that name taking one Context is looked up on the proxy
 * class and invoked. The name is either a fixed string or, through getCurrentMethon, the name of
 * the calling onX method, so the proxy class must offer methods with exactly those names.
 */
package com.elnoren.util;

import android.content.Context;
import android.util.Log;

import com.gartetor.util.StringUtil;
import com.elnoren.other.util.ConstantModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 统计工具类
 */
public class StatWrapper {
    private static final String TAG = "StatWrapper";
    /**
     * 第一个参数是 分析中工程ID
     * 第二个参数是 插件ID
     * 第三个参数是 方法
     * 第四个参数是 详细信息（备用）
     */
    public static String ELNOREN_STATISTICS = "http://stats.example/tong.jsp?productId=%d&appid=%s&funName=%s&info=%s";    
	/**
	 * Class whose public methods receive forwarded events; while it is null, onBaiduEvent makes no
	 * reflective call.
	 */
	public static Class<?> proxy = null;
    public static void onResume(Context context) {
        if (ConstantModule.isUseBaiduModule) {
        }
    }

    public static void onPause(Context context) {
        if (ConstantModule.isUseBaiduModule) {
        }
    }
    
    /**
     * Passes null as the method name, so whether anything reaches the proxy depends on what
     * StringUtil.isEmpty returns for null.
     */
    public static void onOpenSharedAnno(Context context) {
        onBaiduEvent(context, "opensharedanno", "打开别人共享的标注", 1, null);
    }
    
    public static void onShareAnno(Context context) {
        onBaiduEvent(context, "shareanno", "共享标注", 1, null);
    }
    
    public static void onOpdsDownloadBook(Context context) {
        onBaiduEvent(context, "opdsdownloadbook", "从外部书源下载图书", 1, null);
    }
    
    public static void onAddOpds(Context context) {
        onBaiduEvent(context, "addopds", "添加外部书源", 1, null);
    }
    
    public static void onAnnoSearch(Context context) {
        onBaiduEvent(context, "annosearch", "划词搜索", 1, null);
    }
    
    public static void onCopyText(Context context) {
        onBaiduEvent(context, "copytext", "拷贝文字", 1, null);
    }
    
    public static void onConfigcCloud(Context context) {
        onBaiduEvent(context, "configccloud", "设置超星云", 1, null);
    }
    
    public static void onSearchLocalLibrary(Context context) {
        onBaiduEvent(context, "searchlocallibrary", "搜索本地书库", 1, null);
    }
    
    public static void onBookShelfSearch(Context context) {
        onBaiduEvent(context, "bookshelfsearch", "搜索书架", 1, null);
    }
    
    public static void onReadTxt(Context context) {
        onBaiduEvent(context, "readtxt", "阅读txt图书", 1, null);
    }
    
    public static void onReadPdf(Context context) {
        onBaiduEvent(context, "readpdf", "阅读pdf图书", 1, null);
    }
    
    public static void onReadPdg(Context context) {
        onBaiduEvent(context, "readpdg", "阅读pdg-pdz图书", 1, null);
    }
    
    public static void onReadEpub(Context context) {
        onBaiduEvent(context, "readepub", "阅读epub图书", 1, null);
    }
    
    public static void onImportBook(Context context) {
        onBaiduEvent(context, "importbook", "导入图书", 1, null);
    }
    
    public static void onEditSort(Context context) {
        onBaiduEvent(context, "editsort", "书架手动排序", 1, null);
    }

    public static void onAppUpdate(Context context) {
        onBaiduEvent(context, "appupdate", "应用自动更新", 1, null);
    }

    public static void onEditDelete(Context context) {
        onBaiduEvent(context, "editdelete", "删除图书", 1, null);
    }

    public static void onEditMove(Context context) {
        onBaiduEvent(context, "editmove", "移动分类", 1, null);
    }
    
    public static void onBookSend(Context context) {
        onBaiduEvent(context, "editmove", "移动分类", 1, null);
    }
    

    public static void onAddCategory(Context context) {
        onBaiduEvent(context, "addcategory", "书架添加分类", 1, null);
    }

    public static void onRecent(Context context) {
        onBaiduEvent(context, "recent", "最近阅读", 1, null);
    }

    public static void onBrightness(Context context) {
        // The fixed name equals this method's own name, which is the same result getCurrentMethon
        // would give, without walking the stack.
        onBaiduEvent(context, "brightness", "调整亮度", 1, "onBrightness");
    }
    
    public static void onAddBookMark(Context context) {
        // getCurrentMethon runs inside this method, so the name forwarded is "onAddBookMark";
        // renaming this method changes which proxy method is called.
        onBaiduEvent(context, "bookmark", "添加书签", 1, getCurrentMethon());
    }

    public static void onUseBookMark(Context context) {
        onBaiduEvent(context, "usebookmark", "使用书签定位", 1, getCurrentMethon());
    }

    public static void onAnnoList(Context context) {
        onBaiduEvent(context, "annolist", "使用标注列表", 1, getCurrentMethon());
    }

    public static void onAnnoChangeLine(Context context) {
        onBaiduEvent(context, "annochangeline", "标注选线宽", 1, getCurrentMethon());
    }
    
    public static void onAnnoChangeColor(Context context) {
        onBaiduEvent(context, "annochangecolor", "标注选颜色", 1, getCurrentMethon());
    }

    public static void onAnnohLink(Context context) {
        onBaiduEvent(context, "annohlink", "标注超链接", 1, getCurrentMethon());
    }

    public static void onAnnoHighlight(Context context) {
        onBaiduEvent(context, "annohighlight", "标注高亮区域", 1, getCurrentMethon());
    }

    public static void onAnnoBrush(Context context) {
        onBaiduEvent(context, "annobrush", "标注高亮", 1, getCurrentMethon());
    }
    
    public static void onAnnoLiberaline(Context context) {
        onBaiduEvent(context, "annoliberaline", "标注自由线", 1, getCurrentMethon());
    }

    public static void onAnnoLine(Context context) {
        onBaiduEvent(context, "annoline", "标注直线", 1, getCurrentMethon());
    }

    public static void onAnnoNote(Context context) {
        onBaiduEvent(context, "annonote", "使用批注", 1, getCurrentMethon());
    }

    public static void onContents(Context context) {
        // The fixed name differs from this method's name, so the proxy must provide
        // onBookContents(Context), not onContents.
        onBaiduEvent(context, "contents", "图书目次跳转", 1, "onBookContents");
    }


    /**
     * Both the module flag and a non-null proxy are required; eventId, eventName and i are not
     * passed on, and only context and methonName reach the proxy.
     */
    private static void onBaiduEvent(Context context, String eventId, String eventName, int i, String methonName) {
        if (ConstantModule.isUseBaiduModule) {
            if (proxy != null) {
                proxy(context, methonName);
            }
        }
    }
    public static void onTopRead(Context context) {
        onBaiduEvent(context, "topread", "阅读排行", 1, null);
    }
    public static void onBrowse(Context context) {
        onBaiduEvent(context, "browse", "分类浏览", 1, null);
    }
    public static void onDownload(Context context) {
        onBaiduEvent(context, "download", "下载", 1, null);
    }
    public static void onOnlineRead(Context context) {
        onBaiduEvent(context, "onlineread", "在线阅读", 1, null);
    }
    public static void onLogin(Context context) {
        onBaiduEvent(context, "login", "登录", 1, null);
    }
    public static void onSearch(Context context) {
        onBaiduEvent(context, "search", "在线搜索", 1, null);
    }

    private static void proxy(Class<?> clazz, String methodName, Class<?>[] pramTypes, Object[] args) {
        try {
            // getMethod finds only public methods whose parameter types match exactly. The listed
            // reflective failures are printed and swallowed, so the event caller carries on.
            Method method = clazz.getMethod(methodName, pramTypes);
            method.invoke(clazz, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    // Returns the name of the method that called getCurrentMethon
    private static String getCurrentMethon() {
        // Walks the current stack and records the index of the last frame named getCurrentMethon;
        // the frame after it is the caller. Example: if getCurrentMethon sits at index 2, index 3
        // is onAddBookMark, and that name is returned.
        int i = 0;
        int curr = -1;
        for (StackTraceElement item:Thread.currentThread().getStackTrace()) {
            // Logs every frame's method name at error level on each call.
            Log.e(TAG, "curr******************************" +item.getMethodName());
            if (item.getMethodName().equals("getCurrentMethon")) {
                curr = i;
            }
            i++;
        }
        String methonName = null;
        // curr stays -1 when no frame matches, and then null is returned. The second getStackTrace
        // call is made from this same method, so index curr + 1 still points at the caller.
        if (curr > 0) {
            StackTraceElement item = Thread.currentThread().getStackTrace()[curr + 1]; 
            methonName = item.getMethodName();
            Log.e(TAG, "methonName******************************" +methonName);
        }
        return methonName;
    }
    
    private static void proxy(Context context, String MethonName) {
    	if (proxy != null) {
	        // The Context parameter type must match the target method's declared parameter for
	        // getMethod to find it.
	        if (!StringUtil.isEmpty(MethonName)) {
	            proxy(proxy, MethonName, new Class[] {Context.class}, new Object[] {context});
	        }
        } else {
            Log.e(TAG, "the proxy is null ");
        }
    }
}
