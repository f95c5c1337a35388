/*
 * Robolectric tests of the library features reached from the Logo start screen: the floor guide
 * web page, the library map with its nearby-libraries popup and a driving route, and the shake
 * screen. Before each test an accelerometer is added to the shadow SensorManager and
 * LocationClient is given a fixed position, so the map and shake code have a sensor and a user
 * location. ContentServer starts once per class, before any Application fetches. find, lastUrl and
 * marked read views, WebView URLs and marker titles. PopupOverlay.shown and
 * MKSearch.setNextDrivingResult drive the map.
 */
package com.gartetor.gdzhongshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.gartetor.gdzhongshan.document.OpenMapParams;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

/** The floor guide and the library map it opens, the nearby libraries and a route; shake for a recommendation. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMapActivityTest {

    private final Program program = new Program();
    /**
     * The activity in front after Logo starts; the guide and the map are opened from it.
     */
    private Activity main;

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start(); // before the first test's Application starts fetching
    }

    @Before
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        BDLocation here = new BDLocation();
        here.setLatitude(22.5200);
        here.setLongitude(113.3900);
        // Latitude 22.52 and longitude 113.39 become the user position. In microdegrees they are
        // GeoPoint(22520000, 113390000), the start point the route test uses.
        LocationClient.setLocation(here);
        main = program.start(new Intent(app, Logo.class));
    }

    /**
     * Depth-first, adding the view itself before its descendants to the caller's list, which is
     * also returned. isInstance lets subclasses of type match too.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static String lastUrl(Activity activity) {
        // Takes the first WebView in the window's view tree and returns the last URL loaded into
        // it. It throws if the window holds no WebView.
        return shadowOf(find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0))
                .getLastLoadedUrl();
    }

    /** The names of the libraries marked on the map. */
    private static List<String> marked(MapView map) {
        // Collects titles from every ItemizedOverlay on the map in overlay order. Other overlays,
        // such as a RouteOverlay, add nothing.
        List<String> names = new ArrayList<String>();
        for (Overlay overlay : map.getOverlays()) {
            for (int i = 0; overlay instanceof ItemizedOverlay && i < ((ItemizedOverlay) overlay).size(); i++) {
                names.add(((ItemizedOverlay) overlay).getItem(i).getTitle());
            }
        }
        return names;
    }

    @Test
    public void theFloorGuideOpensTheLibraryOnTheMapWithItsNearbyLibrariesAndARouteToOne() throws Exception {
        Activity guide = SubscriptionFragmentTest.open(program, main, "Floor guide");
        assertEquals(FloorGuideActivity.class, guide.getClass());
        assertEquals("http://m.zslib.example/floors/index.html", lastUrl(guide));

        // btnNear opens the library map. Its title and single marker are the library itself.
        guide.findViewById(R.id.btnNear).performClick();
        Activity map = program.run(2000);
        assertEquals(LibraryMapActivity.class, map.getClass());
        assertEquals("Zhongshan Library", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        assertEquals(List.of("Zhongshan Library"), marked(mapView));

        // nearby: the libraries of each kind within reach of the library, never the one in another city
        map.findViewById(R.id.rightCommpundBtn).performClick();
        program.run(500);
        // The compound button shows a popup of library kinds, one radio button per kind. Choosing
        // the first replaces the single marker with the public libraries.
        PopupWindow kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(kinds.isShowing());
        RadioGroup group = (RadioGroup) kinds.getContentView().findViewById(R.id.rgLibraries);
        List<String> kindNames = new ArrayList<String>();
        for (RadioButton kind : find(group, RadioButton.class, new ArrayList<RadioButton>())) {
            kindNames.add(kind.getText().toString());
        }
        assertEquals(List.of("Public libraries", "School libraries"), kindNames);
        ((RadioButton) group.getChildAt(0)).performClick();
        program.run(300);
        assertEquals(List.of("Shiqi Branch Library", "Eastern District Library"), marked(mapView));

        // tapping a marker and then its bubble plans the route from where the user is to it
        ItemizedOverlay markers = (ItemizedOverlay) mapView.getOverlays().get(0);
        // onTap(1) selects the second marker, Eastern District Library, and opens the bubble that
        // PopupOverlay.shown returns.
        markers.onTap(1);
        MKPlanNode from = new MKPlanNode();
        from.pt = new GeoPoint(22520000, 113390000);
        // Queues the answer to the next driving search: one route from the user position to
        // GeoPoint(22508900, 113410200), with 0 passed as the second argument.
        MKSearch.setNextDrivingResult(new MKDrivingRouteResult(from, new MKRoutePlan(new MKRoute(from.pt,
                new GeoPoint(22508900, 113410200)))), 0);
        PopupOverlay.shown().performClick(0);
        program.run(500);
        // After the route, the first overlay is a RouteOverlay and the map is centred on the route
        // start, which is the user position.
        assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);
        assertEquals(from.pt, mapView.getMapCenter());

        // "Nearby" off after the route: the library's own marker is back; on again: its libraries are marked once more
        map.findViewById(R.id.rightCommpundBtn).performClick();
        assertEquals(List.of("Zhongshan Library"), marked(mapView));
        // The second toggle shows the kinds popup again, so its RadioGroup is read anew from the
        // latest popup window.
        map.findViewById(R.id.rightCommpundBtn).performClick();
        program.run(500);
        group = (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rgLibraries);
        ((RadioButton) group.getChildAt(0)).performClick();
        program.run(300);
        assertEquals(List.of("Shiqi Branch Library", "Eastern District Library"), marked(mapView));
    }

    @Test
    public void theFloorGuideOpenedWithoutAPageClosesOnBack() throws Exception {
        // The intent carries no extras, and back is expected to finish the guide.
        Activity guide = program.start(new Intent(main, FloorGuideActivity.class));
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void whereNoLibraryIsNearTheMapSaysSo() throws Exception {
        // A point at sea (22.40, 113.80) where the nearby lookup finds nothing. The failure toast
        // appears and the point's own marker stays the only one.
        OpenMapParams sea = new OpenMapParams();
        sea.setName("Lingding Island");
        sea.setLongitude(113.80);
        sea.setLatitude(22.40);
        Activity map = program.start(new Intent(main, LibraryMapActivity.class).putExtra("OpenMapParams", sea));
        map.findViewById(R.id.rightCommpundBtn).performClick();
        program.run(1500);
        assertEquals("对不起，获取附近信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Lingding Island"), marked((MapView) map.findViewById(R.id.bmapView)));
    }

    @Test
    public void aShakePastTheThresholdVibratesAndOpensARecommendationAGentleOneDoesNot() throws Exception {
        Activity shake = SubscriptionFragmentTest.open(program, main, "Shake");
        assertEquals(ShakeActivity.class, shake.getClass());
        SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadow = shadowOf(sensors);
        ViewFlipper flipper = (ViewFlipper) shake.findViewById(R.id.vfContainer);

        // Acceleration {12, 15, 9.8} is expected to stay below the shake threshold. The flipper
        // stays on child 0 and no vibration starts.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {12, 15, 9.8f}).build());
        program.run(500);
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(shadowOf((Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Acceleration {24, 3, 9.8} is expected to pass the threshold. It gives a 300 ms vibration
        // and the flipper's second child, and loads the recommendation page into the shake
        // screen's WebView.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {24, 3, 9.8f}).build());
        program.run(500);
        assertEquals(300, shadowOf((Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("http://opac.zslib.example:8080/sms/opac/search/shake.action", lastUrl(shake));
    }
}
