/*
 * Drives pinch zoom of the pager's current page. onScaleBegin records the gesture focus and the
 * page's start position in scene coordinates, then moves the pager into the scaling status; from
 * the normal or normal-move status it also starts the animated position reset. onScale multiplies
 * the running factor, shifts the page by the focus movement divided by that factor, and redraws
 * through the scene manager. onScaleEnd passes the factor to the pager's settleScale, which writes
 * the settled value back through setScaleFactor.
 */
package com.lanrolix.mini.gesture;

import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.CustomTouchDetector;
import com.lanrolix.opengl.util.Logger;

import java.util.List;

/**
 * Pinch handler for the pager's current page. scaleFactor accumulates across onScale calls until
 * settleScale replaces it with the settled scale.
 */
public class PageScaleListener implements CustomTouchDetector.ScaleGestureListener {

	private PagerView pager;
	private float focusX;
	private float focusY;
	private float scaleFactor = 1f;

	public PageScaleListener(PagerView pager) {
		this.pager = pager;
	}

	public void setScaleFactor(float f) {
		this.scaleFactor = f;
	}

	/**
	 * Page position in scene coordinates when the pinch began; onScale offsets from these. They
	 * keep their last values, or 0, when onScaleBegin exits before setting them.
	 */
	float startX = 0;
	float startY = 0;

	@Override
	public boolean onScaleBegin(CustomTouchDetector detector) {
		Logger.logDebug("onScaleBegin");

		focusX = detector.getFocusX();
		focusY = detector.getFocusY();
		List allPagerChildrens = pager
				.getChildren();
		if (allPagerChildrens == null || allPagerChildrens.size() == 0) {
			return false;
		}

		int status = pager.getStatus();
		int currentPage = pager.getCurrentPage();		//直接取，不用每次都计算一遍
		// An out-of-range index still returns true, so the detector keeps the gesture. Status and
		// startX/startY are then left unchanged.
		if (currentPage < 0 || currentPage >= allPagerChildrens.size()) {
			return true;
		}
		SceneNode page = (SceneNode) allPagerChildrens.get(currentPage);
		Logger.logDebug("onScaleBegin mStatus"+status);
		if (page != null) {
			startX = CoordinateUtil.toSceneX( (page.getX()),page.getEngine());
			startY = CoordinateUtil.toSceneY( (page.getY()),page.getEngine());
			// Only the normal and normal-move statuses start the animated reset; scaling and
			// larger-move keep the page where it is.
			switch (status) {
				case PagerView.VIEWPAGER_STATUS_NORMAL:	//Normal -> AniatedNormal
					pager.resetPositionAnimated();
					break;
				case PagerView.VIEWPAGER_STATUS_SCALING:
					break;
				case PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE:
					break;
				case PagerView.VIEWPAGER_STATUS_INSCALENORMALMOVEMODE:
					//Scrolling2 ->MoverModeAnimated
					pager.resetPositionAnimated();
					break;
			}
			pager.setStatus(PagerView.VIEWPAGER_STATUS_SCALING);
			Logger.logDebug("status change onScaleBegin VIEWPAGER_STATUS_SCALING");
		}
		return true;
	}
	
	@Override
	public boolean onScale(CustomTouchDetector detector) {
		float scale = detector.getScaleFactor();
		// A bad factor is dropped rather than multiplied in, since one NaN would spoil scaleFactor
		// for the rest of the pinch.
		if (Float.isInfinite(scale) || Float.isNaN(scale)) {
			return true;
		}
		scaleFactor *= scale;
		float newFocusX = detector.getFocusX();
		float newFocusY = detector.getFocusY();

		// The focus shift is divided by the accumulated factor. For example, a 40-unit move at
		// scaleFactor 2 adds 20 to startX.
		float xOffset = (newFocusX - focusX) / scaleFactor;
		float newX = startX + xOffset;

		float yOffset = (newFocusY - focusY) / scaleFactor;
		float newY = startY + yOffset;
		newX = CoordinateUtil.toSceneX( newX,pager.getEngine().getWidth());
		newY =CoordinateUtil.toSceneY( newY,pager.getEngine().getHeight());
		
		
		List allPagerChildrens = pager
				.getChildren();
		if (allPagerChildrens == null || allPagerChildrens.size() == 0) {
			return false;
		}
		int currentIndex = pager.getCurrentPage();
		// With an out-of-range index no page is moved, but the refresh below still runs.
		if (currentIndex >= 0 && currentIndex < allPagerChildrens.size()) {
			SceneNode page = (SceneNode) allPagerChildrens.get(currentIndex);
			if (page != null) {
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
				page.setX(newX);
				page.setY(newY);
			}
		}
		BigPictureSceneManager.getInstance().refresh();

		return true;
	}

	@Override
	public void onScaleEnd(CustomTouchDetector detector) {
		Logger.logDebug("onScaleEnd");
		pager.settleScale(this.scaleFactor);

	}

}
