/*
 * Moves an XieTuoyuan's theta from one value to another in equal per-frame increments. start must
 * come before step or isFinished, and the caller calls step once per frame until the target's
 * theta is within 0.0001 of to.
 */
package com.lanrolix.mini.wallpaper.wabble.motion;

import com.lanrolix.mini.wallpaper.wabble.globject.XieTuoyuan;

public class ThetaAnimator
{
    long durationMs;
    public float from;
    public float to;
    public float step;
    XieTuoyuan target;
    float current;

    public void start(XieTuoyuan anim, float origin, float end, long time)
    {
        target = anim;
        from = origin;
        to = end;
        durationMs = time;
        computeStep(durationMs);
        current = from;

    }

    // 按每秒40帧计算每帧的角度增量
    private void computeStep(long duration)
    {
        // E.g. from 0 to 1 over 500 ms gives 20 frames and a step of 0.05.
        step = (to-from)/((40f*duration)/1000f);
    }
    public void step()
    {
        if(Math.abs((target.getCurrTheta()-to))<0.0001f)
        {
            return;
        }

        current += step;
        if(step>=0)
        {
            if(current>to)
                current = to;
        }
        else
        {
            if(current<to)
                current = to;
        }
        target.setCurrTheta(current);
    }

    public boolean isFinished()
    {
        return Math.abs(target.getCurrTheta()-to)<0.0001f;
    }
}
