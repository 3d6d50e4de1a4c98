/*
 * Holds one media album: a list of MediaItem entries, title strings built from its name, and
 * load-state flags that callers set. generateTitle derives all three title strings from mName and
 * the expected-count fields, so it must run again after either changes. getAbsolutePath finds the
 * album's folder from the first item's content URI through MediaStoreManager.
 */
package com.lanrolix.opengl.bean;

import android.net.Uri;

import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.util.BitmapUtils;

import java.util.ArrayList;

public class MediaSet implements Cloneable {

	private long itemCount;
	public long mId;
	public boolean mHasImages;
	public boolean mHasVideos;
	public String mName;
	public String mTitleString;
	public String mTruncTitleString; // Title that is truncated if too long.
	public String mNoCountTitleString; // Title that does not include
										// mNumItemsLoaded.
	public String mEditUri = null;
	public boolean mIsLocal = true; // by default

	private boolean mLoadItemComplete;

	protected ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

	public ArrayList<MediaItem> getItems() {
		return mItems;
	}
	
	public void setItems(ArrayList<MediaItem> mItems) {
		this.mItems = mItems;
	}
	
	@Override
	public String toString() {
		return "mediaSet [id:" + mId + ",mName:" + mName;
	}

	public void addItem(MediaItem item) {
		mItems.add(item);
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	private int maxShownTitleLength = 7;
	public int mNumItemsLoaded = 0;
	private int mNumExpectedItems = 0;

	private boolean mNumExpectedItemsCountAccurate = false;

	
	/**
	 * Returns the folder part of the first item's file path, so "/sdcard/DCIM/a.jpg" gives
	 * "/sdcard/DCIM". It returns null when there are no items, the URI is null or no path is
	 * found, and returns the path unchanged when it has no slash.
	 */
	public String getAbsolutePath(){
		if (mItems != null && mItems.size() > 0 ) {
			String mContentUri = mItems.get(0).mContentUri;
			if(mContentUri != null){
				MediaStoreManager.getInstance(BitmapUtils.getContext());
				String path = MediaStoreManager.getPathFromUri(Uri.parse(mContentUri));
				if(path != null){
					int lastIndex = path.lastIndexOf("/");
					if(lastIndex != -1){
						return path.substring(0, lastIndex);
					} 
					return path;
				}
			}
		}
		return null;
	}
	
	/**
	 * A count suffix such as "  (12)" is added only when mNumExpectedItemsCountAccurate is true.
	 * When truncating, a name over 7 characters is cut and loses the suffix, so "Camera Roll"
	 * becomes "Camera ...". mNoCountTitleString is updated only in that branch.
	 */
	public void generateTitle(boolean truncateTitle) {
		if (mName == null) {
			mName = "";
		}

		String countText = "";
		if (mNumExpectedItemsCountAccurate){ // 判断数量是否加载全
			countText = "  (" + mNumExpectedItems +")";
		}

		mTitleString = mName + countText;
		if (truncateTitle) {
			if (mName.length() > maxShownTitleLength) {
				mTruncTitleString = mName.substring(0, maxShownTitleLength)+ "...";
			} else {
				mTruncTitleString = mName + countText;
			}
			mNoCountTitleString = mName ;
		} else {
			mTruncTitleString = mTitleString;
		}
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares the same mItems list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setItemCount(long itemCount) {
		this.itemCount = itemCount;
	}

	public long getItemCount() {
		return itemCount;
	}

	public void clearOldItems() {
		if (mItems != null) {
			mItems.clear();
		}
	}

	public void setLoadItemComplete(boolean mLoadItemComplete) {
		this.mLoadItemComplete = mLoadItemComplete;
	}

	public boolean isLoadItemComplete() {
		return mLoadItemComplete;
	}
}
