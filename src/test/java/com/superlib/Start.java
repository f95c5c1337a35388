/*
 * Builds an intent from the start.* system properties, starts it through Program (behind the
 * start.from activity if one is named), and prints the views of the activity that ends in front.
 * putExtra gives each key=value extra its type, filling objects by reflection through field().
 * print walks the views depth first, and name() names their ids.
 */
package com.superlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;

import server.ContentServer;

/**
 * README's start command: runs the program from its launcher (or the activity named by -Dstart.activity, with
 * -Dstart.extras=key=value,..., opened from -Dstart.from's activity if given) and prints the activity in front with
 * the ids and texts of its visible views. A value is a string, or typed: int:5, long:5, boolean:true, or a class
 * and the JSON of its fields, such as com.elnoren.other.document.Book:{"title":"T"} (an android.os.Bundle:{...}
 * takes the JSON's values). -Dstart.link=<uri> opens a link as one tapped outside the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start(); // before the Application starts fetching
    }

    @Test
    public void run() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("start.activity", "com.gartetor.gdzhongshan.ui.Logo"));
        // Splits only at a comma followed by a key and =, so a value may hold commas:
        // a=x,y,b=int:5 gives a=x,y and b=int:5. An unset property gives one empty piece, which
        // has no = and is skipped.
        for (String extra : System.getProperty("start.extras", "").split(",(?=[\\w.]+=)")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                putExtra(intent, extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        String link = System.getProperty("start.link");
        // The link's intent replaces the one built above, so start.activity and start.extras don't
        // reach it.
        if (link != null) { // a link tapped outside the app
            intent = Program.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addCategory(Intent.CATEGORY_BROWSABLE));
        }
        String from = System.getProperty("start.from");
        Program program = new Program();
        // With start.from, that activity of the intent's package starts first. The wanted intent
        // is then started from it below, landing on top of it.
        Activity front = program.start(from == null ? intent
                : new Intent().setClassName(intent.getComponent().getPackageName(), from));
        if (from != null) {
            // the screen opened from another, whose lists or kept data it shows
            front.startActivity(intent);
            front = program.run(8000);
        }
        System.out.println("Activity in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView(), "  ");
    }

    /**
     * Each call puts one extra in a new Bundle that putExtras merges into the intent. Earlier
     * extras stay, and a repeated key keeps the later value.
     */
    private static void putExtra(Intent intent, String key, String value) throws Exception {
        int colon = value.indexOf(':');
        String type = colon > 0 ? value.substring(0, colon) : "";
        String rest = value.substring(colon + 1);
        Bundle extras = new Bundle();
        if (type.equals("int")) {
            extras.putInt(key, Integer.parseInt(rest));
        } else if (type.equals("long")) {
            extras.putLong(key, Long.parseLong(rest));
        } else if (type.equals("boolean")) {
            extras.putBoolean(key, Boolean.parseBoolean(rest));
        } else if (type.contains(".") && rest.startsWith("{")) {
            JSONObject json = new JSONObject(rest);
            if (type.equals(Bundle.class.getName())) {
                Bundle bundle = new Bundle();
                for (Iterator<String> names = json.keys(); names.hasNext();) {
                    String name = names.next();
                    Object v = json.get(name);
                    // org.json gives Integer only for whole numbers in int range; longs, doubles,
                    // nested objects and nulls go in as their text.
                    if (v instanceof Integer) {
                        bundle.putInt(name, (Integer) v);
                    } else if (v instanceof Boolean) {
                        bundle.putBoolean(name, (Boolean) v);
                    } else {
                        bundle.putString(name, v.toString());
                    }
                }
                extras.putBundle(key, bundle);
            } else {
                Object object = Class.forName(type).getConstructor().newInstance();
                for (Iterator<String> names = json.keys(); names.hasNext();) {
                    String name = names.next();
                    Field field = field(object.getClass(), name);
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    // The field's declared type picks the JSON getter. Any other type is handed a
                    // string, so only these primitives and String fields can be filled.
                    field.set(object, t == int.class ? json.getInt(name) : t == long.class ? json.getLong(name)
                            : t == boolean.class ? json.getBoolean(name) : t == double.class ? json.getDouble(name)
                            : t == float.class ? (float) json.getDouble(name) : json.getString(name));
                }
                // A class that is not Parcelable is cast to Serializable, so it must be one or the
                // other.
                if (object instanceof Parcelable) {
                    extras.putParcelable(key, (Parcelable) object);
                } else {
                    extras.putSerializable(key, (Serializable) object);
                }
            }
        } else {
            extras.putString(key, value);
        }
        intent.putExtras(extras);
    }

    /**
     * Searches the class, then each superclass in turn, so a parent's private field is found. If
     * no class up to Object declares it, the last lookup's exception is thrown.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        try {
            return type.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            if (type.getSuperclass() == null) {
                throw e;
            }
            return field(type.getSuperclass(), name);
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? name(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text prints nothing, yet its children are still walked one
        // level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View view) {
        try {
            // An id with no resource entry makes this throw, and the id then prints as # and its
            // hex, so 255 gives #ff.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }
}
