/*
 * Runs a looping sparkle animation over an owner node. Twenty hidden star sprites are created up
 * front, and a repeating RxJava interval launches batches of up to four idle ones along randomly
 * picked path presets. Path points come from PathPointCalculator, fed the preset's JSON data and
 * the engine size. They are cached by preset name behind weak references. A sprite counts as busy
 * through its user data until its path modifier finishes, when it is parked off-screen and freed.
 * As a reset listener, a reset stops the loop and detaches the sprites; resumeLoop reattaches them
 * and restarts.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;

import com.lanrolix.minigallery.R;
import com.lanrolix.mini.pathAnim.PathAnimPresets;
import com.lanrolix.mini.pathAnim.util.PathPointCalculator;
import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.opengl.bean.Point2f;
import com.lanrolix.opengl.entity.RenderHandler;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.EntityModifierFactory;
import com.lanrolix.opengl.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 镁光灯效果
 * 1. 加载多张星星 icon
 * 2. 找到没有加载 modifier 的 sprite，设置 modifier
 */
public class SparkleEffect extends SceneNode implements RenderHandler.ResetListener {

    /**
     * Fixed pool size; sprites are only created in the constructor.
     */
    private final int sparkleCount = 20;

    /**
     * Node whose scene manager is asked to redraw when sparkles start.
     */
    private final SceneNode owner;
    private final Context context;
    /**
     * Index source for nextTextureId.
     */
    int counter;
    private int[] sparkleTextures = new int[]{
            R.drawable.icon_star_pink,
    };

    /**
     * Subscription of the repeating launch interval; null while stopped.
     */
    Disposable timer;

    public SparkleEffect(SceneNode node) {
        super(node.getEngine());
        setThisWithNoTexture(true);
        owner = node;
        context = node.getEngine().getContext();
        createSparkles();
        BigPictureSceneManager.getInstance().addSceneListener(this);
    }

    private void createSparkles() {
        for (int i = 0; i < sparkleCount; i++) {
            // Each sprite starts hidden at (-2, -2) with width 0.022, the same parked spot used
            // after each animation.
            SceneNode sparkle = SceneNodeFactory.from(context).createSprite(-2f, -2f, 0.022f, 1.0f, 0, getEngine());
            sparkle.getTextureItem().setTexture(nextTextureId());
            sparkle.setVisible(false);
            sparkles.add(sparkle);
            attachChild(sparkle);
        }
    }

    /**
     * Tries four launches per tick and skips a slot when no sprite is idle, so a batch can start
     * fewer. Launch i waits i*300 ms, giving 0, 300, 600 and 900 ms.
     */
    private void launchBatch() {
        int runners = 4;
        for (int i = 0; i < runners; i++) {
            /**
             * 查找到空闲的 sparkle 对象
             */
            final SceneNode sparkle = findIdleSparkle();
            if (sparkle != null) {
                // Marked busy before the delayed start, so later iterations and later ticks do not
                // pick the same sprite.
                sparkle.setUserData(true);
                final PathAnimPresets.PathPreset preset = PathAnimPresets.pickRandom();
                final long duration = preset.getDuration();
                // 从缓存中获取路径数据，否则重新计算
                boolean cached;
                // Filled only on a cache hit, as a copy of the cached points.
                final List<Point2f> cachedPoints = new ArrayList<Point2f>();
                // A hit needs both an entry and a live referent; a cleared reference counts as a
                // miss and recomputes the path.
                if (pathCache.get(preset.getName()) != null) {
                    WeakReference<List<Point2f>> pathWeakReference = pathCache.get(preset.getName());
                    if (pathWeakReference.get() != null) {
                        cached = true;
                        cachedPoints.addAll(pathWeakReference.get());
                    } else {
                        cached = false;
                    }
                } else {
                    cached = false;
                }

                Logger.logDebug("  cached" + cached);
                if (!cached) {
                    // On a miss, the path is parsed and computed on the io scheduler after the
                    // delay and stored in the cache before animating.
                    Observable.timer(i * 300, TimeUnit.MILLISECONDS)
                            .flatMap(new Function<Long, ObservableSource<List<Point2f>>>() {
                                @Override
                                public ObservableSource<List<Point2f>> apply(Long aLong) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<Point2f>>() {
                                    }.getType();

                                    final List<Point2f> points = PathPointCalculator
                                            .calculate(true, (List<Point2f>) gson.fromJson(preset.getPathData(), listType),
                                                    0, getEngine().getWidth(), getEngine().getHeight());
                                    // Held weakly, so the garbage collector may drop it and force
                                    // a later recomputation.
                                    pathCache.put(preset.getName(), new WeakReference<List<Point2f>>(points));

                                    return Observable.just(points);
                                }
                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<List<Point2f>>() {
                        @Override
                        public void accept(List<Point2f> points) {
                            animateSparkle(duration, sparkle, points);
                        }
                    });
                } else {
                    // On a hit, only the staggered delay runs before animating with the copied
                    // points.
                    Observable.timer(i * 300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long number) {
                            animateSparkle(duration, sparkle, cachedPoints);
                        }
                    });
                }
            }
        }
    }

    private Random random = new Random();

    /**
     * Does nothing if the sprite already has a modifier. Otherwise it builds a path modifier
     * lasting duration/1000 seconds and passes a random value from -0.8 to 0.784 in steps of
     * 0.016. For example, nextInt 75 gives -0.8 + 1.6 * 0.75 = 0.4.
     */
    private void animateSparkle(long duration, final SceneNode sparkle, final List<Point2f> points) {
        if (sparkle.getEntityModifierSize() == 0) {
            EntityModifier modifier = EntityModifierFactory.createPathModifier(points,
                    duration / 1000f, sparkle, -0.8f + (0.8f - -0.8f) * (random.nextInt(100) / 100f), 1f, true);
            modifier.addListener(new EntityModifier.Listener() {
                @Override
                public void onStarted(EntityModifier modifier, Object object) {
                }

                @Override
                public void onFinished(EntityModifier modifier, Object object) {
                    // Parks, hides and frees the sprite so findIdleSparkle can hand it out again.
                    sparkle.setPosition(-2f, -2f);
                    sparkle.setVisible(false);
                    sparkle.setUserData(false);
                }

                @Override
                public void onProgress(EntityModifier modifier, Object object, final float progress) {

                }
            });
            sparkle.registerEntityModifier(modifier);
            sparkle.setVisible(true);
            owner.getSceneManager().requestRedraw();
        }
    }

    /**
     * Returns the first sprite in list order that has no modifier and whose user data is not true,
     * with null counting as idle. Returns null when every sprite is busy.
     */
    private SceneNode findIdleSparkle() {
        for (int i = 0; i < sparkles.size(); i++) {
            SceneNode sparkle = sparkles.get(i);
            boolean inAnimOrReadyToAnim = false;
            if (sparkle.getUserData() != null) {
                inAnimOrReadyToAnim = (boolean)sparkle.getUserData();
            }
            if (sparkle.getEntityModifierSize() > 0 || inAnimOrReadyToAnim) {
                Logger.logDebug("no index  inAnimOrReadyToAnim " + inAnimOrReadyToAnim + " size = " + sparkle.getEntityModifierSize());
                continue;
            }
            return sparkle;
        }
        return null;
    }

    /**
     * Pre-increments counter and uses it as the index until it reaches the array length, after
     * which index 0 is returned. With the single entry here, every call gives the first texture.
     */
    private int nextTextureId() {
        counter++;
        int index = counter >= sparkleTextures.length ? 0 : counter;
        return sparkleTextures[index];
    }

    /**
     * Synchronized wrapper, since launchBatch reads it from the interval's scheduler thread.
     */
    List<SceneNode> sparkles = Collections.synchronizedList(new ArrayList<SceneNode>());
    //路径点的缓存
    private Map<String, WeakReference<List<Point2f>>> pathCache =
            Collections.synchronizedMap(new HashMap<String, WeakReference<List<Point2f>>>());
    private HashMap<String, Boolean> cacheFlags = new HashMap<String, Boolean>();

    /**
     * Sets running so resumeLoop can restart later. The first tick comes after 400 ms and each
     * later one every 1500 ms, each calling launchBatch.
     */
    public void startLoop() {
        running = true;
        // Any earlier timer is passed through dispose() and dropped, so only one interval reference is
        // held.
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        timer = Observable.interval(400L, 1500L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long number) {
                launchBatch();
            }
        });
        owner.getSceneManager().requestRedraw();
    }

    /**
     * Stops the interval when the node leaves the graph; running stays set.
     */
    @Override
    public void onDetached() {
        super.onDetached();
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    /**
     * Set by startLoop and never cleared in this class, so resumeLoop still restarts after
     * stopAndHide.
     */
    private boolean running;

    /**
     * Disposes the interval, then clears each sprite's busy flag and modifiers and detaches it.
     * The sprites stay in the list for resumeLoop.
     */
    public void stopAndHide() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        for (int i = 0; i < sparkles.size(); i++) {
            SceneNode sparkle = sparkles.get(i);
            sparkle.setUserData(null);
            sparkle.clearEntityModifiers();
            detachChild(sparkle);
        }
        Logger.logDebug("1 ");
    }

    /**
     * Only restarts if startLoop ran before. Sprites are parked, released and reattached first
     * (those still attached stay once).
     */
    public void resumeLoop() {
        if (running) {
            for (int i = 0; i < sparkles.size(); i++) {
                SceneNode sparkle = sparkles.get(i);
                // Modifiers cleared by stopAndHide never reach their finish listener, so sprites
                // are parked here instead.
                sparkle.setX(-2f);
                sparkle.setY(-2f);
                sparkle.setUserData(null);
                sparkle.clearEntityModifiers();
                if (getChildren() == null || !getChildren().contains(sparkle)) {
                    attachChild(sparkle);
                }
            }
            startLoop();
        }
        Logger.logDebug( "2 ");
    }


    /**
     * Reset from the listener registered with BigPictureSceneManager stops and detaches the
     * sprites, leaving running set for resumeLoop.
     */
    @Override
    public void onReset() {
        stopAndHide();
    }
}
