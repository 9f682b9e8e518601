package kr.co.bralenor.hyundaiev.Receiver;

import android.app.admin.DeviceAdminReceiver;

// 앱이 종료되지 않도록 기기 관리자로 등록하기 위한 receiver 입니다.
public class AppDeviceAdminReceiver extends DeviceAdminReceiver {
}
