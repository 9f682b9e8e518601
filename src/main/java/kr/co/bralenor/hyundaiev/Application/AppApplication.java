/*
 * Sets up the app process: it creates the notification channels, registers a Bluetooth state
 * receiver and hands a BlePassManager singleton this object as its BeaconConsumer. runBlePass
 * refreshes openable modules, residences and the RSSI threshold from the server, caching them in
 * PrefManager and falling back to the cache on failure, then binds beacon monitoring once coarse
 * location is granted. BlePassManager callbacks post gate and elevator access logs to the server.
 * It also builds the foreground notification with settings controls routed to
 * NotificationReceiver, and a short-lived elevator call notification.
 */
package kr.co.bralenor.hyundaiev.Application;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.gun0912.tedpermission.PermissionListener;

import java.util.List;
import java.util.Locale;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Helper.DeviceInfoHelper;
import kr.co.bralenor.hyundaiev.Helper.LogHelper;
import kr.co.bralenor.hyundaiev.Helper.PermissionsHelper;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.R;
import kr.co.bralenor.hyundaiev.Receiver.BleStateReceiver;
import kr.co.bralenor.hyundaiev.Receiver.NotificationReceiver;
import kr.co.bralenor.hyundaiev.Volley.VolleyRequestHelper;

import org.altbeacon.beacon.BeaconConsumer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Acts as the beacon library's consumer: initBlePassManager registers this instance, and the
 * service-connect callback is passed on to BlePassManager.
 */
public class AppApplication extends Application implements BeaconConsumer {
    private PrefManager prefManager;
    private BlePassManager blePassManager;

    /**
     * Created once with the application and registered in onCreate for Bluetooth on/off changes
     * for the life of the process.
     */
    private final BroadcastReceiver bleStateReceiver = new BleStateReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        // Called before any other setup.
        DeviceInfoHelper.setNotFoundVal("");

        //Creates Notification Channel
        createNotificationChannel();

        // Both channels exist before any notification is posted, because on API 26+ a notification
        // on a channel that was never created is not shown.
        createCallSuccessNotificationChannel();

        prefManager = PrefManager.getInstance(getApplicationContext());

        // initBlePassManager runs after prefManager is assigned; the listener callbacks set later
        // in bindBlePass read prefManager.
        registerBleStateReceiver();

        initBlePassManager();
    }



    @Override
    public void onBeaconServiceConnect() {
         // The callback can arrive only after bind, but the null check keeps a callback that
         // arrives before initBlePassManager from failing.
         if (blePassManager != null) {
             blePassManager.onBeaconServiceConnect();
         }

    }

    private void createNotificationChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = Const.NOTI_CHANNEL_ID_BLE_PASS;
            CharSequence name = "PASS";
            // IMPORTANCE_LOW posts the persistent BLE pass notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setShowBadge(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(channel);
        }
    }

    private void createCallSuccessNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH, unlike the pass channel, lets the call notification alert the user;
            // the channel name is the user-visible label.
            NotificationChannel notificationChannel = new NotificationChannel(Const.NOTI_CHANNEL_ID_CALL_SUCCESS, "엘리베이터 호출", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(notificationChannel);
        }
    }

    private void registerBleStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(bleStateReceiver, filter);
    }

    private void initBlePassManager() {
        blePassManager = BlePassManager.getInstance(getApplicationContext());
        blePassManager.setBeaconConsumer(this);
    }

    /**
     * The three requests run asynchronously and are not awaited, so monitoring may start with
     * cached or default module, residence and RSSI data that the responses update later.
     */
    public void runBlePass() {
        httpGetOpenableModule();
        httpGetResidence();
        httpGetBeaconRssi();

        // Monitoring binds only in the granted callback; on denial nothing happens, and a later
        // runBlePass call asks again.
        PermissionsHelper.checkPermissions(this, new PermissionListener() {
            @Override public void onPermissionGranted() {
                bindBlePass();
            }

            @Override public void onPermissionDenied(List<String> deniedPermissions) {

            }
        }, getString(R.string.common_text_permission_access_coarse_location), Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reposts with the same id as the foreground notification, so it replaces that notification
     * and shows the auto-open icon and text for the current monitoring state.
     */
    public void updateBeaconNoti(){
        //Execute create notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // blePassManager is set in onCreate, so it is non-null here as long as onCreate has run.
        notificationManager.notify(Const.NOTI_ID_BLE_PASS, getBlePassNotification(blePassManager.isMonitoringBeaconsInRegion()));


    }


    /**
     * The guard makes repeated calls harmless: if a consumer is already bound, the notification,
     * threshold and listener are left unchanged.
     */
    private void bindBlePass() {
        if (blePassManager != null && !blePassManager.isAnyConsumerBound()) {

            //Creates Notification
            blePassManager.setForegroundNotification(getBlePassNotification(true),Const.NOTI_ID_BLE_PASS);


            //RSSI 설정

            blePassManager.setCriteriaRssi(-95);

            blePassManager.setListener(new BlePassManager.BlePassManagerListener() {
                @Override
                public void onStartedMonitoring() {
                    // Tells MainActivity via a broadcast that monitoring started so it can refresh
                    // its building data; the same action is sent after residences load.
                    Intent intenthome = new Intent(MainActivity.ACTION_APT_DATA);
                    getApplicationContext().sendBroadcast(intenthome);
                }

                @Override
                public void onOpenedGate(String beaconId, String aptCode) {

                    // Remote 게이트 오픈할 때마다 항상 기록
                    httpGateAccessLog(beaconId, aptCode, "0");
                }

                @Override
                public void onOpenedNormalBleGate(String buildingCode, String bluetoothName) {
                    httpBleGateAccessLog(buildingCode, bluetoothName, "0");
                }

                @Override
                public void onCalledElevator(String beaconId, String aptCode) {
                    String targetFloor = prefManager.getTargetFloor();
                    httpGateAccessLog(beaconId, aptCode, targetFloor);
                }

                @Override
                public void onCalledNormalBleElevator(String buildingCode, String bluetoothName) {
                    String targetFloor = prefManager.getTargetFloor();
                    httpBleGateAccessLog(buildingCode, bluetoothName, targetFloor);
                }

            });

            // bind comes last so the listener, threshold and foreground notification are in place
            // before any monitoring callback fires.
            blePassManager.bind();
        }
    }

    /**
     * Only unbinds when something is bound, so calling it twice or before binding does nothing.
     */
    public void unbinedBlePass() {
        if (blePassManager != null && blePassManager.isAnyConsumerBound()) {
            blePassManager.unbind();
        }
    }

    /**
     * The new threshold is applied only while nothing is bound; during monitoring the value is
     * ignored, and httpGetBeaconRssi is the path that changes it regardless of state.
     */
    public void setRssi(int rssi) {
        if (blePassManager != null && !blePassManager.isAnyConsumerBound()) {
            blePassManager.setCriteriaRssi(rssi);
        }
    }

    /**
     * isAutoOn selects only the on/off icon and label; floor, door time and home target floor are
     * read from PrefManager each time, so a rebuilt notification shows the current settings.
     */
    private Notification getBlePassNotification(boolean isAutoOn){
        PendingIntent auto_pIntent;
        PendingIntent setting_pIntent;

        // Request codes 10 and 11 with distinct actions keep the two PendingIntents separate, and
        // FLAG_UPDATE_CURRENT reuses an existing matching one instead of creating a new one.
        auto_pIntent = PendingIntent.getBroadcast(this, 10, new Intent(this, NotificationReceiver.class).setAction(NotificationReceiver.ACTION_AUTO), PendingIntent.FLAG_UPDATE_CURRENT);
        setting_pIntent = PendingIntent.getBroadcast(this, 11, new Intent(this, NotificationReceiver.class).setAction(NotificationReceiver.ACTION_SETTING), PendingIntent.FLAG_UPDATE_CURRENT);


        //Custom Layout을 화면에 보여줌
        RemoteViews contentview = new RemoteViews( getApplicationContext().getPackageName(), R.layout.custom_notification);


        contentview.setOnClickPendingIntent(R.id.noti1, auto_pIntent);
        contentview.setOnClickPendingIntent(R.id.noti2, setting_pIntent);

        contentview.setImageViewResource(R.id.img3, isAutoOn ? R.drawable.popup_on_off_icon3 : R.drawable.popup_on_off_icon3_1);
        contentview.setTextViewText(R.id.tv_onoff, getString(isAutoOn ? R.string.notification_text_auto_open_door_on : R.string.notification_text_auto_open_door_off));


        //  목표 층, 문 열린 시간, 파라미터 변경

        // 설정 - 목표층
        contentview.setTextViewText(R.id.textViewFloor, prefManager.getTargetFloor());
        // Each button's PendingIntent is separate even with the shared request code 0, because
        // PendingIntent matching compares the intent action.
        contentview.setOnClickPendingIntent(R.id.linearLayoutFloorUp, getClickPendingIntent(NotificationReceiver.ACTION_SETTING_FLOOR_UP));
        contentview.setOnClickPendingIntent(R.id.linearLayoutFloorDown, getClickPendingIntent(NotificationReceiver.ACTION_SETTING_FLOOR_DOWN));
        // 설정 - 문 열린 시간
        contentview.setTextViewText(R.id.textViewDoorTime, String.valueOf(prefManager.getOpenDoorTime()));
        contentview.setOnClickPendingIntent(R.id.linearLayoutDoorTimeUp, getClickPendingIntent(NotificationReceiver.ACTION_SETTING_DOOR_TIME_UP));
        contentview.setOnClickPendingIntent(R.id.linearLayoutDoorTimeDown, getClickPendingIntent(NotificationReceiver.ACTION_SETTING_DOOR_TIME_DOWN));
        // 설정 - 목표 층
        contentview.setTextViewText(R.id.textViewTargetFloor, String.valueOf(prefManager.getHomeTargetFloor()));
        contentview.setOnClickPendingIntent(R.id.linearLayoutTargetFloorUp, getClickPendingIntent(NotificationReceiver.ACTION_SETTING_TARGET_FLOOR_UP));
        contentview.setOnClickPendingIntent(R.id.linearLayoutTargetFloorDown, getClickPendingIntent(NotificationReceiver.ACTION_SETTING_TARGET_FLOOR_DOWN));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), Const.NOTI_CHANNEL_ID_BLE_PASS);

        builder.setSmallIcon(R.drawable.popup_on_off_icon3);
        // PRIORITY_MAX affects ordering only on pre-26 devices; on API 26+ the channel's low
        // importance governs.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setNumber(0);
        builder.setCustomContentView(contentview);
        builder.setContentTitle(getString(R.string.app_name));

        return builder.build();
    }


    /**
     * NotificationReceiver receives the action string and handles the matching setting change.
     */
    private PendingIntent getClickPendingIntent(String action){
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
        return  pendingIntent;
    }

    /**
     * Without a stored authorization no request is made and the manager keeps what it already has.
     */
    public void httpGetOpenableModule() {
        String authorization = prefManager.getAuthorization();

        if (authorization == null || authorization.isEmpty()) {
            return;
        }

        new VolleyRequestHelper.Builder(this, ApiURL.GET_OPENABLE_MODULE)
                .method(Request.Method.GET)
                .authorization(authorization)
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array is neither cached nor applied, so an empty server
                            // reply leaves earlier module data in place.
                            if (jsonArray.length() > 0) {
                                prefManager.setOpenableModule(jsonArray);

                                if (blePassManager != null) {
                                    blePassManager.setOpenableModuleSet(jsonArray);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // On network or HTTP failure the last cached array is used; the length
                        // check assumes getOpenableModule returns an array, not null.
                        JSONArray jsonArray = prefManager.getOpenableModule();

                        if (jsonArray.length() > 0) {
                            if (blePassManager != null) {
                                blePassManager.setOpenableModuleSet(jsonArray);
                            }
                        }
                    }
                })
                .build()
                .request();
    }

    public void httpGetResidence() {
        String authorization = prefManager.getAuthorization();

        if (authorization == null || authorization.isEmpty()) {
            return;
        }

        new VolleyRequestHelper.Builder(this, ApiURL.GET_RESIDENCE)
                .method(Request.Method.GET)
                .authorization(authorization)
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                // The residence array is cached even when blePassManager is null,
                                // but the MainActivity refresh broadcast is sent only when the
                                // manager received the data.
                                prefManager.setResidenceArray(jsonArray);

                                if (blePassManager != null) {
                                    blePassManager.setResidenceJArray(jsonArray);
                                    Intent intenthome = new Intent(MainActivity.ACTION_APT_DATA);
                                    getApplicationContext().sendBroadcast(intenthome);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Same cache fallback as the openable module request; no broadcast is sent
                        // on this path.
                        JSONArray jsonArray = prefManager.getResidenceArray();
                        if (jsonArray.length() > 0) {
                            if (blePassManager != null) {
                                blePassManager.setResidenceJArray(jsonArray);
                            }
                        }
                    }
                })
                .build()
                .request();
    }

    public void httpGetBeaconRssi() {
        String authorization = prefManager.getAuthorization();

        if (authorization == null || authorization.isEmpty()) {
            return;
        }

        new VolleyRequestHelper.Builder(this, ApiURL.GET_BEACON_RSSI)
                .method(Request.Method.GET)
                .authorization(authorization)
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.length() > 0) {
                                // getInt throws JSONException if the key is missing or not
                                // numeric, which the catch below absorbs, leaving the previous
                                // threshold.
                                int rssi = jsonObject.getInt("beaconRssi");

                                if (blePassManager != null) {
                                    // Unlike setRssi, this applies the threshold even while
                                    // monitoring is bound, and it is cached only when the manager
                                    // exists.
                                    blePassManager.setCriteriaRssi(rssi);

                                    prefManager.setRssi(rssi);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On failure the threshold keeps whatever was set before, for example -95 from
                    // bindBlePass.
                    @Override
                    public void onFailure(VolleyError error) {
                    }
                })
                .build()
                .request();
    }

    /**
     * The log text is started before the authorization check, so a missing token returns without
     * logging anything.
     */
    private void httpGateAccessLog(String beaconId, String buildingCode, String floor) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Run Http Request");
        stringBuilder.append("\n");
        stringBuilder.append("Method : ");
        stringBuilder.append("POST");
        stringBuilder.append("\n");
        stringBuilder.append("Url : ");
        stringBuilder.append(ApiURL.GATE_ACCESS_LOG);
        stringBuilder.append("\n");

        String authorization = prefManager.getAuthorization();

        if (authorization == null || authorization.isEmpty()) {
            return;
        }

        JSONObject body = new JSONObject();
        // If a put throws, the body holds only the fields added before it and the request is still
        // sent.
        try {
            body.put("gateBeaconId", beaconId);
            body.put("buildingCode", buildingCode);
            body.put("floor", floor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        stringBuilder.append("Authorization : ");
        // The token is masked in the debug log; only the request headers carry the real value.
        stringBuilder.append("****");
        stringBuilder.append("\n");
        stringBuilder.append("Body : ");
        stringBuilder.append(body.toString());
        stringBuilder.append("\n");

        // The StringBuilder is captured by the listener and completed with the outcome when the
        // response arrives, so each request logs one full block.
        new VolleyRequestHelper.Builder(this, ApiURL.GATE_ACCESS_LOG)
                .method(Request.Method.POST)
                .authorization(authorization)
                .body(body.toString())
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        stringBuilder.append("Result : Success");
                        stringBuilder.append("\n");
                        stringBuilder.append("Response : ");
                        stringBuilder.append(response);
                        stringBuilder.append("\n");

                        LogHelper.showLogMessage(stringBuilder.toString());
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        stringBuilder.append("Result : Failure");
                        stringBuilder.append("\n");
                        stringBuilder.append("Volley Error : ");
                        stringBuilder.append(error);
                        stringBuilder.append("\n");

                        LogHelper.showLogMessage(stringBuilder.toString());
                    }
                })
                .build()
                .request();
    }

    /**
     * Same flow as httpGateAccessLog, but for normal BLE gates identified by bluetooth name and
     * posted to the BLE gate log URL.
     */
    private void httpBleGateAccessLog(String buildingCode, String bluetoothName, String floor){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Run Http Request");
        stringBuilder.append("\n");
        stringBuilder.append("Method : ");
        stringBuilder.append("POST");
        stringBuilder.append("\n");
        stringBuilder.append("Url : ");
        stringBuilder.append(ApiURL.BLE_GATE_ACCESS_LOG);
        stringBuilder.append("\n");

        String authorization = prefManager.getAuthorization();

        if (authorization == null || authorization.isEmpty()) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("bluetoothName", bluetoothName);
            body.put("buildingCode", buildingCode);
            body.put("floor", floor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        stringBuilder.append("Authorization : ");
        stringBuilder.append("****");
        stringBuilder.append("\n");
        stringBuilder.append("Body : ");
        stringBuilder.append(body.toString());
        stringBuilder.append("\n");

        new VolleyRequestHelper.Builder(this, ApiURL.BLE_GATE_ACCESS_LOG)
                .method(Request.Method.POST)
                .authorization(authorization)
                .body(body.toString())
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        stringBuilder.append("Result : Success");
                        stringBuilder.append("\n");
                        stringBuilder.append("Response : ");
                        stringBuilder.append(response);
                        stringBuilder.append("\n");

                        LogHelper.showLogMessage(stringBuilder.toString());
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        stringBuilder.append("Result : Failure");
                        stringBuilder.append("\n");
                        stringBuilder.append("Volley Error : ");
                        stringBuilder.append(error);
                        stringBuilder.append("\n");

                        LogHelper.showLogMessage(stringBuilder.toString());
                    }
                })
                .build()
                .request();
    }

    /**
     * Formats the floor for display: negative floors become basement labels, for example floor -3
     * gives floorNumber 3 and floorText "B3".
     */
    public void createCallSuccessNotification(int floor) {
        int floorNumber = Math.abs(floor);
        String floorText;
        if (floor < 0) {
            floorText = "B" + floorNumber;
        } else {
            floorText = String.valueOf(floorNumber);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is held only momentarily: ACQUIRE_CAUSES_WAKEUP turns the screen on at
        // acquire, and ON_AFTER_RELEASE keeps it on briefly after release so the notification can
        // be seen.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WAKELOCK");
        wl.acquire();
        wl.release();

        Locale appLocale = getResources().getConfiguration().locale;
        String desc;
        // Only Korean gets the Korean sentence; every other language gets the English ordinal
        // form.
        if (appLocale.getLanguage().equalsIgnoreCase("ko")) {
            desc = "<big><font color=\"#008837\">B호기</font></big> 호출 <big><font color=\"#008837\">"+floorText+"층</font></big>이 등록됩니다";
        } else {
            // Ordinal suffix: 1-3 take st, nd, rd and 0 and 4-9 take th; for example floor -3 ends
            // as "B3rd".
            if (floorNumber < 10) {
                if (floorNumber == 1) {
                    floorText += "st";
                } else if (floorNumber == 2) {
                    floorText += "nd";
                } else if (floorNumber == 3) {
                    floorText += "rd";
                } else {
                    floorText += "th";
                }
            } else if (floorNumber < 21) {
                floorText += "th";
            } else if (floorNumber > 20) {
                // Above 20 the last digit decides, for example 22 gives "22nd" and 31 gives
                // "31st", while 111 gives "111st" because only one digit is checked.
                int index = floorNumber % 10;
                if (index == 1) {
                    floorText += "st";
                } else if (index == 2) {
                    floorText += "nd";
                } else if (index == 3) {
                    floorText += "rd";
                } else {
                    floorText += "th";
                }
            }

            desc = "The <big><font color=\"#008837\">"+floorText+"</font></big> floor of elevator <big><font color=\"#008837\">B</font></big> is registered";
        }

        RemoteViews contentview = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_call_success_notification);

        // Html.fromHtml renders the big and font-color tags so the car letter and floor show in
        // green inside the custom layout.
        contentview.setTextViewText(R.id.textViewRegister, Html.fromHtml(desc));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Seconds since epoch as the id lets successive calls stack; two calls within the same
        // second share an id and the later replaces the earlier.
        int notificationID = (int) (System.currentTimeMillis() / 1000);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), Const.NOTI_CHANNEL_ID_CALL_SUCCESS);
        builder.setSmallIcon(R.drawable.hd_logo);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setContentTitle(getString(R.string.notification_text_elevator_call));
        builder.setCustomContentView(contentview);
        notificationManager.notify(notificationID, builder.build());

        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, normally the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes only this call's notification after 10 seconds, using the id captured
                // when it was posted.
                notificationManager.cancel(notificationID);
            }
        }, 10000);

    }
}
