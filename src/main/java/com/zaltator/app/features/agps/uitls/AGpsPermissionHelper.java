/*
 * Checks and requests the runtime permissions for GPS workouts, band scanning and the camera
 * through EasyPermissions. Each public request method builds its permission list for the running
 * API level and hands it to one shared helper. The helper returns true when all of them are
 * granted; otherwise it starts the request with a rationale string and returns false, and the
 * result reaches the activity later. isLocationEnabled checks the system location switch, which is
 * separate from the permission.
 */
package com.zaltator.app.features.agps.uitls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 运行时权限: 已授权返回true, 否则发起申请并返回false (结果由Activity交给EasyPermissions处理)
 */
public class AGpsPermissionHelper {
    /**
     * Separate request codes let the activity tell which of the three requests a permission result
     * answers.
     */
    private static final int REQUEST_CODE_AGPS = 0x2001;
    private static final int REQUEST_CODE_SCAN = 0x2002;
    private static final int REQUEST_CODE_CAMERA = 0x2003;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * 系统定位开关是否打开
     */
    public static boolean isLocationEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // If there is no LocationManager, location counts as off.
        return lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * GPS运动: 定位权限
     */
    public static boolean requestAGpsPermission(Activity activity) {
        return request(activity, R.string.agps_permission_rationale_location, REQUEST_CODE_AGPS, LOCATION_PERMISSIONS);
    }

    /**
     * 搜索手环: 蓝牙扫描需要的权限
     */
    public static boolean requestScanPermission(FragmentActivity activity) {
        List<String> perms = new ArrayList<>();
        for (String perm : LOCATION_PERMISSIONS) perms.add(perm);
        // From API 31 (S), scanning for and connecting to Bluetooth devices need their own runtime
        // permissions in addition to location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms.add(Manifest.permission.BLUETOOTH_SCAN);
            perms.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return request(activity, R.string.agps_permission_rationale_scan, REQUEST_CODE_SCAN,
                perms.toArray(new String[0]));
    }

    /**
     * 拍照: 相机, 以及读取(和旧系统上写入)相册
     */
    public static boolean requestCamaresPermission(Activity activity) {
        List<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.CAMERA);
        // From API 33 (TIRAMISU), reading images uses READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE. Below API 29, WRITE_EXTERNAL_STORAGE is also requested for saving
        // to shared storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return request(activity, R.string.agps_permission_rationale_camera, REQUEST_CODE_CAMERA,
                perms.toArray(new String[0]));
    }

    private static boolean request(Activity activity, int rationaleRes, int requestCode, String... perms) {
        // Every listed permission must already be granted; if any is missing, the whole set is
        // requested.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            return true;
        }
        EasyPermissions.requestPermissions(activity, activity.getString(rationaleRes), requestCode, perms);
        return false;
    }
}
