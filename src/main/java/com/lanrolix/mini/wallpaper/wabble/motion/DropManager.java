/*
 * Turns touch points into ripple drops with sounds and advances them each frame. addDrop, usually
 * reached through addDropSafely, maps a screen point into world coordinates with the renderer's
 * matrices and queues a RippleDrop, throttled per pointer id through lastPoints and capped at 30
 * queued drops. update then steps each queued drop, removes finished ones, and asks the render
 * view for another frame while any remain. The renderer must be set at construction, since it
 * supplies the context for loading both sounds and the matrices for each drop.
 */
package com.lanrolix.mini.wallpaper.wabble.motion;

import android.media.AudioManager;
import android.media.SoundPool;

import com.lanrolix.mini.wallpaper.wabble.ripple.RippleDrop;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DropManager {

    long timeStamp = 0;
    GLSceneController renderer;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;

    public DropQueue drops = new DropQueue();
    private class DropPoint{
        float posX;
        float posY;
        long timeMs;
    }

    Map<Integer, DropPoint> lastPoints = new HashMap<>();
    public long lastTime = 0;
    private boolean dropPending;

    public class DropQueue{
        public LinkedList<RippleDrop> items = new LinkedList<RippleDrop>();
        public void add(RippleDrop pair){
            items.add(pair);
        }

        public RippleDrop getDrop(int index)
        {
            // Reads the outer drops field and returns null for any index past the end, which lets
            // update scan a fixed 30 slots without bounds checks.
            return drops.items.isEmpty() ? null : drops.items.size() <= index ? null : drops.items.get(index);
        }
    }

    public DropManager(GLSceneController renderer){

        this.renderer = renderer;
        // Up to two sounds play at once on the ring stream; keys 1 and 2 in soundIds are the drop
        // and water samples that addDrop plays.
        soundPool = new SoundPool(2, AudioManager.STREAM_RING, 5);
        soundIds = new HashMap<Integer, Integer>();
        soundIds.put(1, soundPool.load(renderer.getContext(), R.raw.drop, 5));
        soundIds.put(2, soundPool.load(renderer.getContext(), R.raw.water, 5));
    }

    public void addDrop(float x, float y, int id){

        if(drops == null)
            return;

        RippleDrop drop = new RippleDrop();
        float[] vec = { x, y, 0 };
        vec = CoordinateUtil.screenToWorld(vec, renderer.getModelViewMatrix(),
                renderer.getProjectionMatrix(), renderer.getViewport());

        drop.posX = vec[0];
        drop.posY = vec[1];
        float lastx = 0;
        float lasty = 0;
        long timelast = 0;

        long time = System.currentTimeMillis();
        DropPoint p;
        // lastPoints holds the screen position and time of the last accepted event for each
        // pointer id; a new id starts at time 0 and position (0,0), so its first event always
        // passes the time check and its distance is measured from the origin.
        if(lastPoints.containsKey(id)){
            p = lastPoints.get(id);
            lastx = p.posX;
            lasty = p.posY;
            timelast = p.timeMs;
        }
        else{
            p = new DropPoint();
            dropPending = true;
        }
        // 1000/25 is integer 40, so events of one pointer less than 40 ms apart are ignored and
        // lastPoints is left unchanged.
        if(time - timelast > (1000/25))
        {
            if(drops.items.size() < 30) {

                float distance = (float)Math.sqrt((y - lasty)*(y - lasty) +
                        (x - lastx)*(x - lastx));
                Logger.logDebug("distance" + distance + " ''dp =" + BitmapUtils.dpToPx(15));
                if(drops.items.size() == 0){

                    soundPool.play((soundIds.get(1)), 5, 5, 0, 0, 1);}
                // A move of more than 15 dp (in pixels) since the pointer's last recorded point
                // queues a drop, and so does any event while fewer than 3 drops are queued; a 10
                // px move shorter than dpToPx(15) is queued only when the queue holds 0 to 2
                // drops.
                if( distance > BitmapUtils.dpToPx(15) || drops.items.size() < 3){
                    soundPool.play((soundIds.get(2)), 5, 5, 0, 0, 1);
                    drops.add(drop);
                }
                // The position is stored even when no drop was queued, so distance is measured
                // from the previous accepted event, not from the last drop.
                p.posX = x;
                p.posY = y;
            }

            // The timestamp advances even when the queue is full, so the 40 ms throttle still
            // applies at the 30-drop cap.
            p.timeMs = time;
            lastPoints.put(id, p);
        }
    }

    /**
     * Frees the sound pool and its loaded samples; called when the owning scene is detached.
     */
    public void release(){
        soundPool.release();
    }

    /**
     * Wraps addDrop so that any exception, for example from the coordinate conversion, is printed
     * instead of reaching the caller.
     */
    public void addDropSafely(float x, float y, int id){
        try{
            addDrop(x, y, id);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void update(){

        for(int i = 0; i < 30; i++)
        {
            RippleDrop drop = drops.getDrop(i);
            if(drop == null)
            {
                continue;
            }
            if(!drop.active)
            {
                // A new drop becomes active on its first update, so the removal pass below only
                // sees drops that have been stepped at least once.
                drop.active = true;
                drop.update();
                continue;
            }
            drop.update();
        }

        for(int i = 0; i < 30; i++)
        {
            RippleDrop drop = drops.getDrop(i);

            if(drop != null && drop.active && drop.finished){
                // Decrementing i checks the same index again, which now holds the element that
                // followed the removed one.
                drops.items.remove(i--);
                Logger.logDebug("delete one drop" + drops.items.size());
            }
        }

        if(drops.items.size()>0 && renderer != null){
            renderer.getRenderView().requestRender();
        }
    }

}
