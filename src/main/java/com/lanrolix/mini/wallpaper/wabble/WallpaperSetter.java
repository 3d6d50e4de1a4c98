/*
 * Drives the wallpaper setup for one Activity. Construction makes sure the cache exists. Its
 * methods launch the crop screen, the area chooser and the system live-wallpaper picker, and
 * onActivityResult routes their results by request code. A picker result (request 6) stores the
 * current RectResult and the saved flag in preferences and posts message 1, but only when this
 * app's wallpaper is the active one. An area-chooser result posts message 5 with the chosen
 * RectResult. The state they share lives in WallpaperState's static fields.
 */
package com.lanrolix.mini.wallpaper.wabble;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.Wallpaper;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class WallpaperSetter {
	private final static String LOG_TAG = null;
	Activity activity;
	/**
	 * The Activity must forward its onActivityResult calls here, or none of the results below are
	 * handled.
	 */
	public WallpaperSetter(Activity ac){
		activity = ac;
		initialize();
	}
	
	private void initialize() {
		prepare();
		initCache();
	}
	private void prepare(){
	}
	
	//确保缓存目录存在
	public void initCache() {
		CacheStorage.ensureCacheFiles();
	}
	
	Uri cropSourceUri = null;
	/**
	 * Each branch matches one request code, and some also require RESULT_OK, so a cancelled screen
	 * falls through to nothing or to an error toast.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
		} 
		else if (requestCode == 22) {
			handleCrop(resultCode, data);
		} 
		else if(requestCode == 6711 && resultCode == Activity.RESULT_OK) {
			Uri mSourceUri = (Uri) data.getExtras().get("output"); 
		}
		else if(requestCode == 6){
			// The wait is cleared before the active check, so a cancelled picker also ends it.
			WallpaperState.waitingForResult = false;
			if(isLiveWallpaperActive()){
				RectResult rectResult = WallpaperState.getRectResult();
				if(rectResult != null){
					// The area is stored as the string from saveRectResult under a fixed
					// preferences key.
					PrefsUtil.putValue(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_RECT_RESULT_KEY", rectResult.saveRectResult());
				}
				WallpaperState.saveWallpaperUri();
				MessageCenter.getInstance().sendEmptyMessage(1);
				Logger.logDebug("REQUEST_SET_LIVE_WALLPAPER setted");
			}
			else{
				Logger.logDebug("REQUEST_SET_LIVE_WALLPAPER ");
			}
			
		}
		else if(requestCode == Crop.REQUEST_CROP){
			//将截取的结果保存下来
			handleCropResult(resultCode, data);
		}
	}

	public void cropImage() {
			// liveWallpaperUri must already be set, since it is the crop source; the output goes
			// to the file "cropped" in the app cache directory.
			Crop.of(WallpaperState.liveWallpaperUri, Uri.fromFile(new File(activity.getCacheDir(), "cropped"))).start(activity);
	}

	/**
	 * Opens the crop screen on the picture, as cropImage does, to choose the wobble area; the area
	 * comes back to handleCropResult (request 6709).
	 */
	public void showChooser() {
		Intent intent = Crop.of(WallpaperState.liveWallpaperUri, Uri.fromFile(new File(activity.getCacheDir(), "cropped"))).getIntent(activity);
		// Reusing the Crop intent keeps its source, output and extras, but setClass sends it to
		// AreaChooserActivity instead.
		intent.setClass(activity, AreaChooserActivity.class);
		activity.startActivityForResult(intent, Crop.REQUEST_CROP);
	}

//裁剪完以后由 onActivityResult 调用.
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = (Uri) result.getExtras().get("output");
			int mOrientation = result.getExtras().getInt("bitmap_rotation");
			Log.d(LOG_TAG, "handleCrop mSourceUri" + uri);  
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Crop.getError reads the error from the result intent; a plain cancel is neither OK
			// nor error and is ignored.
			Toast.makeText(activity, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void handleCropResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// The chooser returns a RectResult under "output" and the source URI under
			// "SOURCEURI"; the rectangle is passed on as message 5.
			RectResult rectResult = (RectResult) result.getExtras().get("output");
			cropSourceUri = (Uri) result.getExtras().get("SOURCEURI");
			MessageCenter.getInstance().sendMessage(5, rectResult);
			Logger.logDebug("handleCrop mSourceUri" + cropSourceUri);  
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(activity, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Both branches use request code 6, so onActivityResult handles the direct preview and the
	 * fallback chooser the same way.
	 */
	public static void requestLiveWallpaper(Activity activity,String packageName)
	{
        // The component is this app's Wallpaper service in the given package.
        ComponentName componentName = new ComponentName(packageName, Wallpaper.class.getName());
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        // resolveActivity is null when nothing handles the direct change action; the general live
        // wallpaper chooser is used then.
        if(intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivityForResult(intent, 6);
        }
        else
        {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            activity.startActivityForResult(intent, 6);
        }
	}
	
	public boolean isLiveWallpaperActive()
	{
		// getWallpaperInfo is null for a static wallpaper, which leaves active false; otherwise
		// the wallpaper's package must equal this app's.
		WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(activity).getWallpaperInfo();
		boolean active = false;
		if (wallpaperInfo != null)
		{
			// 当前设置的壁纸所属的 app 的包名
			String pkgName = wallpaperInfo.getPackageName();
			String myPkgName = activity.getPackageName();
			if (pkgName != null && myPkgName != null && pkgName.equals(myPkgName))
			{
				active = true;
			}
		}
		return active;
	}
}
