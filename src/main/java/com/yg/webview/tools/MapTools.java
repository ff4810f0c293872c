/*
 * Offers a choice of three navigation apps and launches the chosen one with a route from a start
 * point to a destination. showMapList first parses coordinates, place names and a map key from a
 * URL into fields, then shows a list dialog. The picked entry runs a goto method that builds that
 * app's URI scheme string from those fields and starts it, or, when the app is not installed,
 * shows a toast and opens its store page. The fields are state shared between parsing and
 * launching and persist across calls.
 */
package com.yg.webview.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.yg.webview.utils.Mix;
import com.yg.webview.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class MapTools {

    private static final String TAG = MapTools.class.getName();

    private final Activity activity;

    /**
     * Latitude and longitude are kept as decoded text and pasted into the URIs unchanged; each
     * stays null until a URL carrying its key is parsed.
     */
    private String toLat;
    private String tolng;
    private String toLocationName;

    private String fromLat;
    private String fromlng;
    private String fromLocationName;

    private String mapKey;

    public MapTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only keys present in the URL overwrite a field, so a later call missing a key keeps the
     * value from an earlier one. Key spellings such as tolocaltionname must match the page's URL
     * exactly.
     */
    private void parseUrl(String url) {

        try {
            Map<String, String> params = UrlUtils.urlSplit(url);
            if (params.containsKey("tolat")) {
                toLat = URLDecoder.decode(params.get("tolat"), "UTF-8");
            }
            if (params.containsKey("tolng")) {
                tolng = URLDecoder.decode(params.get("tolng"), "UTF-8");
            }
            if (params.containsKey("tolocaltionname")) {
                toLocationName = URLDecoder.decode(params.get("tolocaltionname"), "UTF-8");
            }
            if (params.containsKey("fromlat")) {
                fromLat = URLDecoder.decode(params.get("fromlat"), "UTF-8");
            }
            if (params.containsKey("fromlng")) {
                fromlng = URLDecoder.decode(params.get("fromlng"), "UTF-8");
            }
            if (params.containsKey("fromlocaltionname")) {
                fromLocationName = URLDecoder.decode(params.get("fromlocaltionname"), "UTF-8");
            }
            if (params.containsKey("mapkey")) {
                mapKey = URLDecoder.decode(params.get("mapkey"), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Decoding stops at the first failure: fields already decoded keep the new values, the
            // rest keep their old ones, and showMapList still opens the dialog.
            Toast.makeText(activity, "参数解析失败，无法导航", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e(TAG, "parseUrl: 解析参数失败 ex=" + e.getMessage());
        }
    }

    public void showMapList(String url) {

        parseUrl(url);

        // Indexes 0 to 2 map to the switch cases; index 3 (cancel) has no case, so picking it only
        // closes the list.
        String[] items = { "百度地图", "高德地图", "腾讯地图", "取消" };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("请选择地图")
                .setItems(items,
                        (dialog1, which) -> {
                            switch (which) {
                                case 0: //百度地图
                                    gotoBaiDuMap();
                                    break;
                                case 1: //高德地图
                                    gotoGaoDeMap();
                                    break;
                                case 2: //腾讯地图
                                    gotoTencentMap();
                                    break;
                            }
                        })
                .create();
        dialog.show();
    }

    /**
     * 进行百度地图导航
     */
    private void gotoBaiDuMap() {

        // The same package name is checked here and passed to the store page when it is missing.
        if (Mix.isAppInstalled(activity, "com.baidu.BaiduMap")) {
            StringBuilder builder = new StringBuilder();
            builder.append("baidumap://map/direction?origin=");
            builder.append(fromLat);//起点
            builder.append(",");
            builder.append(fromlng);
            builder.append("&destination=");
            builder.append(toLat);//终点
            builder.append(",");
            builder.append(tolng);
            builder.append("&coord_type=bd09ll&src=");
            builder.append(activity.getPackageName());
            // Only the URI is set on this intent, with no action or target package.
            Intent intent = new Intent();
            Uri uri = Uri.parse(builder.toString());
            intent.setData(uri);
            activity.startActivity(intent); // 启动调用
        } else {//未安装
            Toast.makeText(activity, "您尚未安装百度地图,请先安装地图", Toast.LENGTH_LONG).show();
            Mix.showAppStorePage(activity, "com.baidu.BaiduMap");
        }
    }

    /**
     * 进行高德地图导航
     */
    private void gotoGaoDeMap() {

        if (Mix.isAppInstalled(activity, "com.autonavi.minimap")) {
            // Coordinates are appended raw while place names go through Uri.encode, so spaces or
            // Chinese characters in a name cannot break the query string.
            StringBuilder builder = new StringBuilder();
            builder.append("amapuri://route/plan/?sourceApplication=");
            builder.append(activity.getPackageName());
            builder.append("&slat=");
            builder.append(fromLat);
            builder.append("&slon=");
            builder.append(fromlng);
            builder.append("&sname=");
            builder.append(Uri.encode(fromLocationName));
            builder.append("&dlat=");
            builder.append(toLat);
            builder.append("&dlon=");
            builder.append(tolng);
            builder.append("&dname=");
            builder.append(Uri.encode(toLocationName));
            builder.append("&dev=0&t=0");

            Intent intent = new Intent();
            // Pinning the package means only the Gaode app is asked to handle this URI.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            Uri uri = Uri.parse(builder.toString());
            intent.setData(uri);
            activity.startActivity(intent); // 启动调用
        } else {//未安装
            Toast.makeText(activity, "您尚未安装高德地图,请先安装地图", Toast.LENGTH_LONG).show();
            Mix.showAppStorePage(activity, "com.autonavi.minimap");
        }
    }

    /**
     * 进行腾讯地图导航
     */
    private void gotoTencentMap() {

        if (Mix.isAppInstalled(activity, "com.tencent.map")) {
            // Place names come before their coordinates here, each pair joined as lat,lng; mapKey
            // from the URL is sent as the referer value.
            StringBuilder builder = new StringBuilder();
            builder.append("qqmap://map/routeplan?type=drive&");
            builder.append("from=");
            builder.append(Uri.encode(fromLocationName));
            builder.append("&fromcoord=");
            builder.append(fromLat);
            builder.append(",");
            builder.append(fromlng);
            builder.append("&to=");
            builder.append(Uri.encode(toLocationName));
            builder.append("&tocoord=");
            builder.append(toLat);
            builder.append(",");
            builder.append(tolng);
            builder.append("&referer=");
            builder.append(mapKey);

            Intent intent = new Intent();
            // Unlike the Gaode launch, this one sets ACTION_VIEW and no package, so any app
            // registered for the qqmap scheme may handle it.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(builder.toString()));
            activity.startActivity(intent);
        } else {//未安装
            Toast.makeText(activity, "您尚未安装腾讯地图,请先安装地图", Toast.LENGTH_LONG).show();
            Mix.showAppStorePage(activity, "com.tencent.map");
        }
    }
}
