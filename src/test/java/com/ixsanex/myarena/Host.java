package com.ixsanex.myarena;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.ui.MainTabAcivity;
import com.ixsanex.myarena.ui.SplashActivity;
import com.ixsanex.myarena.utils.common.Constants;
import com.ixsanex.myarena.webservices.MyArenaFactory;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.RestServer;

/**
 * The host of the app for the tests and the start: Robolectric with the real TabHost and tab
 * activities, the app's https hosts routed to the REST server stand-in, a camera with a flash, and
 * a device location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = {Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealAbsSpinner.class,
        Host.RealParentActivity.class,
        Host.RealActivityGroup.class, Host.RealTabActivity.class})
public abstract class Host {
    protected Application app;
    protected ActivityController<MainTabAcivity> controller;
    protected MainTabAcivity main;
    private HttpServer otherServer;

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * A spinner reports a new selection at its next layout, as on a device.
     */
    @Implements(AbsSpinner.class)
    public static class RealAbsSpinner extends ShadowAdapterView {
    }

    /**
     * Gives tab activities their real parent, and every activity the device's one alarm and
     * location service.
     */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }

        @Implementation
        protected Object getSystemService(String name) {
            if (name.equals(Context.ALARM_SERVICE) || name.equals(Context.LOCATION_SERVICE)) {
                return realActivity.getApplicationContext().getSystemService(name);
            }
            return reflector(ActivityReflector.class, realActivity).getSystemService(name);
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        Object getSystemService(String name);
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealParentActivity {
    }

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("stub.port", "" + RestServer.start());
        RestServer.reset();
        if (System.getProperty("stub.routed") == null) {
            System.setProperty("stub.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("stub.port"), url.getFile()).openConnection();
                }
            });
        }
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
                Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[]{flags},
                        (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        // Each test gets a new application, so the app's singletons and shared values start over.
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MyArenaFactory.class, "mInstance", null);
        Constants.SELECTEDBUILDINGID = 1;
        Constants.isFirstMapLoad = 0;
        Constants.CHECKOUTROOMNAME = null;
        Constants.CHECKOUTROOMMODEL = null;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * Puts the device at the given place.
     */
    protected void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * From now on a server that answers every request with this body stands in the stand-in's
     * place; null gives the place back to the stand-in.
     */
    protected void serverAnswers(String body) throws IOException {
        if (otherServer != null) {
            otherServer.stop(0);
            otherServer = null;
        }
        if (body == null) {
            System.setProperty("stub.port", "" + RestServer.start());
            return;
        }
        otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otherServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        otherServer.start();
        System.setProperty("stub.port", "" + otherServer.getAddress().getPort());
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Starts the app from its launcher activity, waits through the splash and for the first room
     * sync, and returns the tab activity it opened.
     */
    protected MainTabAcivity launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        open(intent);
        waitFor(() -> DBHelper.getInstance(app).getRoom(9001).getRoom_id() != 0
                && DBHelper.getInstance(app).getRoom(9032).getRoom_id() != 0);
        return main;
    }

    protected MainTabAcivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainTabAcivity.class, intent).setup();
        main = controller.get();
        return main;
    }

    /**
     * Runs the main looper, while the server and timers answer on their threads, until the
     * condition holds; fails after ten seconds.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Lets pending layout, animations and answers run for a moment.
     */
    protected void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    protected <T extends Activity> T tab(int index) {
        main.getTabHost().setCurrentTab(index);
        return (T) main.getCurrentActivity();
    }

    /**
     * Hands a QR code's text to the app the way the decoder does.
     */
    protected void scan(String text) {
        Activity scanTab = main.getLocalActivityManager().getActivity(main.getString(R.string.SCAN));
        CompoundBarcodeView view = scanTab.findViewById(R.id.barcode_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Waits for a shown dialog that holds the given text, and returns it.
     */
    protected Dialog dialog(String text) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Books a room by scanning its QR code and checking in for the offered 60 minutes.
     */
    protected void book(String qrCode) throws Exception {
        scan(qrCode);
        dialog("BOOKING DURATION").findViewById(R.id.btnReserve).performClick();
        waitFor(() -> DBHelper.getInstance(app).getCheckIns() != null);
        settle();
    }

    /**
     * The texts of the visible views under the given one, one a line.
     */
    protected static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
