/*
 * Handles button presses from the app's notification, each identified by one of the action strings
 * below. The auto action turns beacon monitoring off or on through BlePassManager and broadcasts
 * the new state. The setting action opens SettingActivity. The remaining actions move a stored
 * floor or the door-open time up or down by one in PrefManager. Each branch that changes
 * monitoring or a stored value then calls updateBeaconNoti so the notification shows the result.
 */
package kr.co.bralenor.hyundaiev.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Activity.SettingActivity;
import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * An intent with any other action passes every branch below and does nothing.
     */
    public static final String ACTION_AUTO = "kr.co.bralenor.action.auto";
    public static final String ACTION_SETTING = "kr.co.bralenor.action.setting";
    public static final String ACTION_SETTING_FLOOR_DOWN = "kr.co.bralenor.action.setting_floor_down";
    public static final String ACTION_SETTING_FLOOR_UP = "kr.co.bralenor.action.setting_floor_up";
    public static final String ACTION_SETTING_DOOR_TIME_DOWN = "kr.co.bralenor.action.setting_door_time_down";
    public static final String ACTION_SETTING_DOOR_TIME_UP = "kr.co.bralenor.action.setting_door_time_up";
    public static final String ACTION_SETTING_TARGET_FLOOR_UP ="kr.co.bralenor.action.setting_target_floor_up";
    public static final String ACTION_SETTING_TARGET_FLOOR_DOWN ="kr.co.bralenor.action.setting_target_floor_down";

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Both instances are fetched for every action, including the settings branch, which uses
        // neither.
        BlePassManager blePassManager = BlePassManager.getInstance(context);
        PrefManager prefManager = PrefManager.getInstance(context);

        //자동자동 버튼 눌림
        if(Objects.equals(intent.getAction(), ACTION_AUTO)){
            if(blePassManager != null){
                // Toggle: while beacons are being monitored a press switches the pass off,
                // otherwise on. The same handlers and broadcasts are used as in BleStateReceiver.
                if (blePassManager.isMonitoringBeaconsInRegion()) {
                    blePassManager.onBleStateOff();

                    AppApplication mApplication = (AppApplication) context.getApplicationContext();
                    mApplication.updateBeaconNoti();
                    Intent intenthome = new Intent(MainActivity.ACTION_STATE_OFF);
                    context.sendBroadcast(intenthome);
                } else {
                    blePassManager.onBleStateOn();

                    AppApplication mApplication = (AppApplication) context.getApplicationContext();
                    mApplication.updateBeaconNoti();
                    Intent intenthome = new Intent(MainActivity.ACTION_STATE_ON);
                    context.sendBroadcast(intenthome);
                }
            }

            //setting 버튼 눌림
        }else if(Objects.equals(intent.getAction(), ACTION_SETTING)){
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
            Intent intenthome = new Intent(context, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intenthome);

            //설정 화면 층수 조절 바로 내리기
        }else if(Objects.equals(intent.getAction(), ACTION_SETTING_FLOOR_DOWN)){
            String targetfloorresstr = prefManager.getTargetFloor();
            // Expects the stored target floor to already hold an integer string.
            int targetfloorres = Integer.valueOf(targetfloorresstr);
            targetfloorres -= 1;
            // Floor 0 is skipped going down: a stored 1 becomes 0, which is replaced by -1.
            if(targetfloorres == 0) targetfloorres = -1;
            prefManager.setTargetFloor(String.valueOf(targetfloorres));
            AppApplication mApplication = (AppApplication) context.getApplicationContext();
            mApplication.updateBeaconNoti();

        //설정 화면 층수 조절 바로 올리기
        }else if(Objects.equals(intent.getAction(), ACTION_SETTING_FLOOR_UP)){
            String targetfloorresstr = prefManager.getTargetFloor();
            int targetfloorres = Integer.valueOf(targetfloorresstr);
            targetfloorres += 1;
            // Floor 0 is skipped going up: a stored -1 becomes 0, which is replaced by 1.
            if(targetfloorres == 0) targetfloorres = 1;
            prefManager.setTargetFloor(String.valueOf(targetfloorres));
            AppApplication mApplication = (AppApplication) context.getApplicationContext();
            mApplication.updateBeaconNoti();

            //설정 화면 문닫힘 설정 조절바 왼쪽
        }else if(Objects.equals(intent.getAction(), ACTION_SETTING_DOOR_TIME_DOWN)){
            // An unset time reads as 0.
            int time = prefManager.getOpenDoorTime();
            time -= 1;
            // Stored as computed; for example, a stored 3 becomes 2.
            prefManager.setOpenDoorTime(time);
            AppApplication mApplication = (AppApplication) context.getApplicationContext();
            mApplication.updateBeaconNoti();

            //설정화면 문닫힘 설정 조절바 오른쪽
        }else if(Objects.equals(intent.getAction(), ACTION_SETTING_DOOR_TIME_UP)){
            int time = prefManager.getOpenDoorTime();
            time +=1;
            // For example, a never-set time reads as 0, so the first press stores 1.
            prefManager.setOpenDoorTime(time);
            AppApplication mApplication = (AppApplication) context.getApplicationContext();
            mApplication.updateBeaconNoti();

        }else if(Objects.equals(intent.getAction(), ACTION_SETTING_TARGET_FLOOR_UP)){
            String homeselectedfloor = prefManager.getHomeTargetFloor();
            // Same stepping as the target floor, but applied to the separate home target floor
            // key.
            int targetfloor = Integer.valueOf(homeselectedfloor);
            targetfloor +=1;
            if(targetfloor == 0) targetfloor = 1;
            prefManager.setHomeTargetFloor(String.valueOf(targetfloor));
            AppApplication mApplication = (AppApplication) context.getApplicationContext();
            mApplication.updateBeaconNoti();

        }else if(Objects.equals(intent.getAction(),ACTION_SETTING_TARGET_FLOOR_DOWN)){
            String homeselectedfloor = prefManager.getHomeTargetFloor();
            int targetfloor = Integer.valueOf(homeselectedfloor);
            targetfloor -=1;
            // As with the target floor, 0 is skipped: a stored 1 becomes -1.
            if(targetfloor == 0) targetfloor = -1;
            prefManager.setHomeTargetFloor(String.valueOf(targetfloor));
            AppApplication mApplication = (AppApplication) context.getApplicationContext();
            mApplication.updateBeaconNoti();
        }
    }
}
