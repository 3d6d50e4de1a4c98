/*
 * Process-wide singleton that ties the big picture scene to a RenderHandler scene stack. setup
 * must run before any stack method, because sceneManager is used without a null check. It also
 * holds the grid item currently shown, which BigPictureScene hides and shows again. It keeps one
 * BigPictureScene at a time: openBigPicture creates it the first time and calls reenter after
 * that, while popScene, setBigPictureScene(null) and release drop the reference.
 */
package com.lanrolix.mini.scene;

import android.content.Context;

import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.RenderHandler;

import java.util.List;

public class BigPictureSceneManager {

	private PhotoItem currentView;

	private RenderHandler sceneManager;
	private GLSceneController engine;
	private BigPictureScene bigPictureScene;

	private BigPictureSceneManager() {
	}

	/**
	 * Lazily creates the instance, checking it again under the class lock so two threads cannot
	 * both create one.
	 */
	public static BigPictureSceneManager getInstance() {
		if (instance != null) {
			return instance;
		} else {
			synchronized (BigPictureSceneManager.class) {
				if (instance != null) {
					return instance;
				}
				instance = new BigPictureSceneManager();
			}
		}
		return instance;
	}

	public GLSceneController getEngine() {
		return engine;
	}

	private static BigPictureSceneManager instance;

	public void setup(GLSceneController engine, RenderHandler sceneManager) {
		this.engine = engine;
		this.sceneManager = sceneManager;
	}

	/**
	 * Refreshes before pushing the scene onto the stack.
	 */
	public void pushScene(GLSceneObject scene) {
		sceneManager.refresh();
		sceneManager.push(scene);
	}

	public void clearScene() {
		sceneManager.clear();
	}

	/**
	 * Reads the top scene before popping. The reference is dropped only when the stack held more
	 * than one scene and the top was a PictureScene. For example, with [grid, big] the top is the
	 * big scene, so the reference is kept.
	 */
	public void popScene() {
		List<GLSceneObject> scenes = sceneManager.getScenes();
		boolean topIsPictureScene = false;
		if (scenes != null) {
			if (scenes.size() > 1) {
				GLSceneObject top = scenes.get(scenes.size() - 1);
				topIsPictureScene = top instanceof PictureScene;
			}
		}

		sceneManager.pop();

		if (topIsPictureScene) {
			bigPictureScene = null;
		}

	}
	/**
	 * True only when the stack holds at least two scenes, the top is a BigPictureScene, and that
	 * scene is enabled.
	 */
	public boolean isBigPictureOnTop() {
		List<GLSceneObject> scenes = sceneManager.getScenes();
		boolean isBigPictureScene = true;
		if (scenes != null) {
			if (scenes.size() > 1) {
				GLSceneObject top = scenes.get(scenes.size()-1);
				isBigPictureScene = top instanceof BigPictureScene;

				if (isBigPictureScene) {
					return top.isEnabled();
				}
			}
		}
		return false;
	}
	public static void pauseAll() {
		RenderHandler.pause();
	}

	public static void resumeAll() {
		RenderHandler.resume();
	}

	/**
	 * Returns the first PictureScene from the bottom of the stack, skipping null entries, or null
	 * if there is none.
	 */
	public PictureScene findPictureScene() {
		List<GLSceneObject> scenes = sceneManager.getScenes();
		PictureScene pictureScene = null;
		if (scenes != null) {
			for (int i = 0; i < scenes.size(); ++i) {
				GLSceneObject sceneObject = scenes.get(i);
				if(sceneObject == null){
					continue;
				}
				if (sceneObject instanceof PictureScene) {
					pictureScene = (PictureScene) sceneObject;
					break;
				}
			}
		}

		return pictureScene;
	}

	public void disablePictureScene() {
		PictureScene pictureScene = findPictureScene();
		if (pictureScene != null) {
			pictureScene.setEnabled(false);
		}
	}

	public void enablePictureScene() {
		PictureScene pictureScene = findPictureScene();
		if (pictureScene != null) {
			pictureScene.setEnabled(true);
		}
	}

	/**
	 * On the first open, the scene is entered before the stack is cleared and it is pushed, so it
	 * becomes the only scene on the stack. Later opens re-enable the existing scene and reenter it
	 * without pushing.
	 */
	public void openBigPicture(Context context, MediaSet mediaSet, GLSceneController engine) {
		if (bigPictureScene == null) {
			bigPictureScene = new BigPictureScene(context, mediaSet, engine);
			bigPictureScene.enter();
			clearScene();
			pushScene(bigPictureScene);
		} else {
			bigPictureScene.setEnabled(true);
			bigPictureScene.reenter();
		}
	}

	/**
	 * Disables every non-null scene other than the given one, and the given one is left as it is.
	 */
	public void hideOtherScenes(GLSceneObject scene) {
		List<GLSceneObject> scenes = sceneManager.getScenes();
		if (scenes != null) {
			for (int i = 0; i < scenes.size(); i++) {
				GLSceneObject sceneObject = scenes.get(i);
				if (sceneObject != null && sceneObject != scene) {
					sceneObject.setEnabled(false);
				}
			}
		}
	}

	public void addRenderListener(RenderHandler.SceneListener listener) {
		sceneManager.addListener(listener);
	}

	public void setCurrentView(PhotoItem currentView) {
		this.currentView = currentView;
	}

	public boolean isCurrentView(PhotoItem view) {
		return currentView == view;
	}

	public void refresh() {
		sceneManager.refresh();
	}

	public void postRunnable(Runnable runnable) {
		// Refreshes after posting the runnable.
		sceneManager.post(runnable);
		refresh();
	}

	public void setBigPictureScene(BigPictureScene scene) {
		this.bigPictureScene = scene;
	}

	/**
	 * Registers a frame or reset listener with the scene stack.
	 */
	public void addSceneListener(RenderHandler.SceneListener listener) {
		addRenderListener(listener);
	}

	/**
	 * Returns the items of the first PictureScene on the stack, or null when there is none.
	 */
	public List<PhotoItem> getPictureList() {
		List<GLSceneObject> scenes = sceneManager.getScenes();
		if (scenes != null) {
			for (int i = 0; i < scenes.size(); ++i) {
				GLSceneObject sceneObject = scenes.get(i);
				if(sceneObject == null){
					continue;
				}
				if (sceneObject instanceof PictureScene) {
					PictureScene scene = (PictureScene) sceneObject;
					return scene.getItems();
				}
			}
		}

		return null;
	}

	public PhotoItem getCurrentView() {
		return currentView;
	}

	public BigPictureScene getBigPictureScene() {
		return bigPictureScene;
	}

	/**
	 * Releases the stack only if setup ran, but drops the big picture reference in every case.
	 */
	public void release() {
		if (sceneManager != null) {
			sceneManager.release();
		}
		bigPictureScene = null;
	}
}
