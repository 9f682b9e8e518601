package kr.co.bralenor.hyundaiev;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;

import butterknife.internal.DebouncingOnClickListener;

import com.sun.net.httpserver.HttpServer;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import kr.co.bralenor.hyundaiev.Activity.SplashActivity;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.Volley.VolleyRequestHelper;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * 테스트와 시작(Start)이 쓰는 폰과 서버: API 서버 대역을 띄우고 앱을 그쪽으로 향하게 하며,
 * 사용자처럼 권한을 허용하고, BLE 가 켜진 폰으로 altbeacon 의 BeaconService 바인딩을 대신해 줍니다.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {

    public static ApiServer server;
    private static int port;
    private static HttpServer breakingServer;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        // startServer must run before the phone is set up, so ApiURL reads the new server's
        // address.
        startServer();
        app = setUpPhone();
    }

    @After
    public void tearDownHost() throws Exception {
        clearSingletons();
    }

    /** 앱의 클래스가 ApiURL 을 읽기 전에 불러야 합니다. 매번 새 상태의 서버를 띄웁니다. */
    private static void startServer() throws Exception {
        // Stops whichever server the previous test left running, including a breaking one that
        // holds the port.
        if (server != null) server.stop();
        if (breakingServer != null) breakingServer.stop(0);
        // After the first server, the port parsed below is reused. Every later server and the
        // breaking server then sit at the address the app has already read.
        server = new ApiServer(port);
        port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        System.setProperty("hyundaiev.server", server.url());
        // The factory can be set only once per JVM. A later call throws an Error, which is
        // ignored.
        try {
            // 안드로이드의 HttpURLConnection 처럼 PATCH 를 보내도록 OkHttp 로 대신합니다 (JVM 에 한 번).
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
        }
    }

    /**
     * 앱의 싱글톤은 Robolectric 의 한 샌드박스에서 테스트를 넘어 살아남습니다. 다음 테스트의 앱이
     * 새로 만들도록 각 테스트가 끝날 때 비웁니다.
     */
    private static void clearSingletons() throws Exception {
        clearStatic(PrefManager.class, "mInstance");
        clearStatic(BlePassManager.class, "mInstance");
        clearStatic(Class.forName("kr.co.bralenor.hyundaiev.Ble.BeaconAdvManager"), "mInstance");
        // The old queue is stopped so its threads deliver nothing into the next test.
        Object queue = clearStatic(VolleyRequestHelper.class, "sslRequestQueue");
        if (queue != null) ((RequestQueue) queue).stop();
        clearStatic(BeaconManager.class, "sInstance");
        // Beacons left from one test would otherwise show in the next test's advertised().
        ShadowLeAdvertiser.advertising.clear();
        // ButterKnife 는 클릭 뒤 메인 루퍼에서 다시 켜질 때까지 클릭을 막습니다. 끝난 테스트의 것을 풉니다.
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // enabled is static, and setting it to true lets the first click of the next test through.
        enabled.setBoolean(null, true);
    }

    /** 사용자처럼 권한을 허용하고 BLE 가 켜진 폰을 준비합니다. */
    private static Application setUpPhone() throws Exception {
        // The shadows' switches are static and would otherwise carry one test's setting into the
        // next.
        ShadowRootBeer.rooted = false;
        ShadowAdvertisingAdapter.canAdvertise = true;
        ShadowLeAdvertiser.failure = 0;
        ShadowLeAdvertiser.starts = 0;
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission dialog stands in front of the screens under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Binding to BeaconService returns this real service's binder, so altbeacon connects
        // without a running service.
        BeaconService beaconService = Robolectric.buildService(BeaconService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                beaconService.onBind(new Intent(app, BeaconService.class)));
        return app;
    }

    /** API 서버 자리에서 응답을 보내다 끊는 서버를 둡니다: Volley 의 오류에 서버 응답(networkResponse)이 없습니다. */
    public static void answersBreakOff() throws Exception {
        server.stop();
        // Binds the port the stopped server held, so the app's fixed URL reaches this server.
        breakingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        breakingServer.createContext("/", exchange -> {
            // Declares 100 bytes but writes 1 and closes, so the body ends early.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.close();
        });
        breakingServer.start();
    }

    /** 서버에 계정을 만들고 로그인이 저장된 폰으로 만듭니다. */
    public static PrefManager login(String phoneNumber) throws Exception {
        PrefManager prefManager = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefManager.setPhoneNumber(phoneNumber);
        // signIn returns the token that is stored as the authorization.
        prefManager.setAuthorization(server.signIn(phoneNumber, "홍길동"));
        return prefManager;
    }

    /** 폰처럼 런처 인텐트로 앱을 띄우고, 스플래시가 넘겨준 화면까지 따라갑니다. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = null;
        // Follows each started intent until a non-splash screen is reached. A null launch intent
        // makes this return null.
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            if (!(activity instanceof SplashActivity)) break;
            // The dialog seen before is kept so that only a new one, such as the rooting dialog,
            // counts.
            Dialog before = ShadowDialog.getLatestDialog();
            waitFor(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != before);
            // This is null when the splash started nothing, for example after showing a dialog.
            // The loop then ends on the splash.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return controller;
    }

    /** 승인된 입주민이 메인 화면을 열어 BLE 패스가 서버의 값으로 모니터링을 시작할 때까지 기다립니다. */
    public static Activity startBlePass(String phoneNumber) throws Exception {
        login(phoneNumber);
        Activity main = launch().get();
        BlePassManager blePassManager = BlePassManager.getInstance(RuntimeEnvironment.getApplication());
        // All three values come from the server's answer. Seeing -80 and a floor other than "0"
        // shows that the answer has been applied.
        if (!waitFor(() -> blePassManager.isMonitoringBeaconsInRegion() && criteriaRssi() == -80
                && !"0".equals(PrefManager.getInstance(main).getHomeTargetFloor()))) {
            throw new AssertionError("BLE pass did not start");
        }
        return main;
    }

    /** 게시된 알림 id 의 사용자 지정 화면에서 viewId 의 글입니다. */
    public static String notificationText(int id, int viewId) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // Inflates the custom RemoteViews into a throwaway parent to read the text.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** 보이는 마지막 다이얼로그의 메시지입니다 (없으면 null). */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null if there is no dialog, the dialog is dismissed, or it has no message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Assumes the latest dialog is an appcompat AlertDialog. The idle lets the click's effects
     * run.
     */
    public static void clickDialogOk() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 조건이 맞을 때까지 (최대 10초) 메인 루퍼를 돌립니다. 폰처럼 시계도 함께 갑니다. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs 1000 rounds of 10 ms looper time plus a 10 ms real sleep, about 10 s in all. The
        // sleep lets Volley's own threads deliver. The condition is checked only after an idle,
        // and a timeout returns false rather than throwing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Volley 의 응답들이 도착하도록 잠시 메인 루퍼를 돌립니다. */
    public static void settle() throws InterruptedException {
        // Runs 50 rounds, about 0.5 s of looper time, with no condition to stop early.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** 가장 최근의 호출 성공 알림의 글입니다 (없으면 null). */
    public static String callSuccessText() {
        Application app = RuntimeEnvironment.getApplication();
        for (android.service.notification.StatusBarNotification posted
                : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Returns the first active notification on channel "call_success", or null when none
            // is posted.
            if ("call_success".equals(posted.getNotification().getChannelId())) {
                View view = posted.getNotification().contentView.apply(app, new FrameLayout(app));
                return ((TextView) view.findViewById(R.id.textViewRegister)).getText().toString();
            }
        }
        return null;
    }

    /** BlePassManager 가 문열림 기준으로 쓰는 RSSI 입니다. */
    public static int criteriaRssi() {
        try {
            java.lang.reflect.Field field = BlePassManager.class.getDeclaredField("criteriaRssi");
            field.setAccessible(true);
            return field.getInt(BlePassManager.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            // Fails the test if the field is renamed or unreadable.
            throw new AssertionError(e);
        }
    }

    private static Object clearStatic(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // Returns the old value so the caller can release it, as with the Volley queue.
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
