/*
 * Runtime permission requests that remember past denials. checkPermissions stores the caller's
 * callback and finds which permissions are not yet granted. It then either asks the system for
 * them under request code 100, reports success at once, or shows a declared message instead of
 * asking again when one was denied before. The activity must forward its permission result to
 * onRequestPermissionsResult. That method saves each denial in PrefUtils under the permission
 * name, then reports pass or forbid to the same callback. One instance and one stored callback are
 * shared, so a later check replaces an earlier one's callback.
 */
package com.veltetia.p5000.classes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsUtils {
    private static PermissionsUtils permissionsUtils;

    private final int mRequestCode = 100;

    private boolean showSystemSetting = true;


    /**
     * Messages for permissions denied before, keyed by permission name. The constructor fills it,
     * so only the two location permissions and CALL_PHONE have entries. The location ones show a
     * toast and CALL_PHONE shows the settings dialog.
     */
    private static Map<String,PermissionDesc> permissionDeclare = new HashMap<>();


    private PermissionsUtils() {
        permissionDeclare.put(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionDesc(false, "定位权限已被拒绝"));
        permissionDeclare.put(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionDesc(false, "定位权限已被拒绝"));
        permissionDeclare.put(Manifest.permission.CALL_PHONE, new PermissionDesc(true, "您需要开启 [拨打电话] 权限后才能拨打电话"));
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public boolean isShowSystemSetting() {
        return showSystemSetting;
    }

    /**
     * 是否允许弹出权限对话框
     */
    public void setShowSystemSetting(boolean showSystemSetting) {
        this.showSystemSetting = showSystemSetting;
    }

    /**
     * 权限检测
     *
     * @param permissions 所有涉及的权限
     */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult mPermissionsResult) {
        this.mPermissionsResult = mPermissionsResult;
        // Before Android 6.0, permissions are granted at install time, so the check passes
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionsResult.passPermissions();
            return;
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        List<String> mPermissionList = new ArrayList<>();

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // 检测权限后发现某些权限之前被拒绝时, 直接按照申请状况处理
        PrefUtils.setContext(activity);
        // Only the first missing permission marked "dis-agree" is acted on, and the method then
        // returns without calling either callback method. A marked permission with no declaration
        // ends the check silently. For example, if CALL_PHONE was denied before, the settings
        // dialog appears and no new request is made.
        for (int i = 0; i < mPermissionList.size(); i++) {
            String value = PrefUtils.getString(mPermissionList.get(i));
            if (value.equals("dis-agree")) {
                if (permissionDeclare.containsKey(mPermissionList.get(i))) {
                    PermissionDesc desc = permissionDeclare.get(mPermissionList.get(i));
                    if (desc.showSystemSetting) {
                        showSystemPermissionsSettingDialog(activity, desc.desc);
                    } else {
                        Toast.makeText(activity, desc.desc, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
        }

        //申请权限
        if (mPermissionList.size() > 0) {
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
        } else {
            //权限已经通过
            mPermissionsResult.passPermissions();
        }
    }

    private IPermissionsResult mPermissionsResult;

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }

    /**
     * 请求权限后回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other requesters and are ignored.
        if (mRequestCode != requestCode) {
            return;
        }
        PrefUtils.setContext(activity);
        boolean hasPermissionDismiss = false;//有权限没有通过
        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // outcome. An empty grantResults array has no denials and so reports pass.
        for (int i = 0; i < grantResults.length; i++) {
            // Each denial is saved so the next check skips the system prompt.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
                PrefUtils.putString(permissions[i], "dis-agree");
            }
        }
        // A single denial is enough: granting two of three permissions still reports
        // forbidPermissions.
        if (hasPermissionDismiss) {//如果有没有被允许的权限
            mPermissionsResult.forbidPermissions();
        } else {
            mPermissionsResult.passPermissions();
        }
    }

    /**
     * cancelPermissionDialog sets this to null when either button is pressed, so it only holds a
     * dialog not yet answered.
     */
    AlertDialog mPermissionDialog;

    /**
     * 不再提示权限时的展示对话框。
     */
    private void showSystemPermissionsSettingDialog(final Activity activity, String declare) {
        // With showSystemSetting off, nothing is shown and no callback fires, so the caller hears
        // nothing back from this check.
        if (!this.showSystemSetting) {
            return;
        }
        if (declare == null) {
            declare = "";
        }
        final String mPackName = activity.getPackageName();
        // A dialog still showing is reused; else one is built for this call's activity and message.
        if (mPermissionDialog == null || !mPermissionDialog.isShowing()) {
            // Settings opens this app's system details page and finishes the activity; Cancel
            // reports forbidPermissions to the stored callback.
            mPermissionDialog = new AlertDialog.Builder(activity)
                    .setMessage(declare + "\n\n已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            mPermissionsResult.forbidPermissions();
                        }
                    })
                    .create();
        }

        mPermissionDialog.show();
    }

    // 关闭对话框
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }


    class PermissionDesc {
        boolean showSystemSetting;
        String desc;

        public PermissionDesc(boolean showSystemSetting, String desc) {
            this.showSystemSetting = showSystemSetting;
            this.desc = desc;
        }
    }
}
