/*
 * Runs the closing transition of a preview. It hides the full view, shows the thumbnail drawer,
 * and animates the owner from its current screen position and scale back to its own position at
 * scale 1. Meanwhile the thumbnail eases its scale to 1 and its shown fraction toward the texture
 * offset. Every reference is taken from the AnimationTarget at construction, so the owner must
 * already hold them. startAnimation is the entry point; a delay modifier as long as the move ends
 * the run and calls the owner's completion and then onAnimationFinished.
 */
package com.lanrolix.mini.scroll.animation;

import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.modifier.ValueModifier;
import com.lanrolix.opengl.picture.BigPictureDrawer;
import com.lanrolix.opengl.util.Logger;

/**
 * 视图动画状态管理
 * 
 * 负责预览图从大图回到列表时的位移和缩放动画。
 * 
 * 1. 动画时长控制：
 *    - durationScale: 主位移动画时长（0.3）
 *    - thumbDuration: 缩略图显示比率动画时长（0.3）
 *    - scaleDuration: 缩略图缩放动画时长（0.3）
 * 
 * 2. 并行动画：
 *    - 位移动画：从当前屏幕位置移动到目标位置
 *    - 缩放动画：从当前缩放恢复到 1.0
 *    - 缩略图动画：使用 ValueModifier，调整显示比率（showRateX/Y）
 */
public class ViewAnimationState {
    private PhotoItem view;
    private MediaTexture texture;
    private BigPictureDrawer thumbEntity;
    private BigPictureDrawer secondEntity;
    private AnimationListener listener;
    private TextureRequest overlay;
    private AnimationTarget owner;

    /**
     * 主位移动画时长
     */
    private float durationScale = 0.3f;

    /**
     * 缩略图显示比率动画时长
     */
    private float thumbDuration = 0.3f;

    /**
     * 缩略图缩放动画时长
     */
    private float scaleDuration = 0.3f;
    
    /**
     * Copies the collaborators from the target once; texture is first the target's texture and is
     * then replaced by the view's image texture, which animateThumbScale and animateThumbPosition
     * read.
     */
    public ViewAnimationState(AnimationTarget target) {
        this.owner = target;
        texture = owner.getTexture();
        listener = owner.getListener();

        secondEntity = owner.getSecondEntity();
        overlay = owner.getOverlay();
        thumbEntity = owner.getThumbEntity();
        view = owner.getView();
        texture = view.getImageTexture();
    }
    
    /**
     * 开始关闭动画
     * 
     * 1. 隐藏视图，显示缩略图实体，隐藏第二个实体
     * 2. 清除已存在的动画修饰符
     * 3. 启动缩略图动画，并为 owner 添加三个动画：
     *    a. 移动动画（从当前屏幕位置到目标位置）
     *    b. 缩放动画（从当前缩放到 1.0）
     *    c. 延迟动画（结束后执行回调）
     */
    public void startAnimation() {
        // The full view is hidden first and existing modifiers on all three entities are cleared,
        // so earlier animations stop driving them before the new ones are registered.
        view.setVisible(false);

        owner.clearEntityModifiers();
        thumbEntity.clearEntityModifiers();
        secondEntity.clearEntityModifiers();

        thumbEntity.setVisible(true);
        secondEntity.setVisible(false);
        overlay.clearListeners();

        animateToList();

        // Start values are read from the owner's current screen coordinates and scale at this
        // moment, so the motion begins where the entity is shown now.
        float currGLX = owner.getCurrGLInScreenX();
        float currGLY = owner.getCurrGLInScreenY();

        //位置回到起点位置
        Vector3f thumbPosition = owner.getPosition();
        EntityModifier moveModifier = ModifierFactory.createMove(
                durationScale,
                owner, currGLX, currGLY,
                thumbPosition.getX(), thumbPosition.getY());
        owner.registerEntityModifier(moveModifier);

        owner.registerEntityModifier(ModifierFactory.createScale(
                durationScale,
                owner,
                owner.getScaleX(), owner.getScaleY(),
                1.0f, 1.0f
        ));
        // The delay shares durationScale with the move and the scale, so its finish marks the end
        // of both; the thumbnail modifiers run alongside with their own durations.
        EntityModifier delay = ModifierFactory.createDelay(durationScale, owner);
        delay.setModifierListener(new EntityModifier.ModifierListener() {
            @Override
            public void onModifierStarted(EntityModifier modifier, Object item) {
                Logger.logDebug("onModifierStarted" + modifier);
            }

            @Override
            public void onModifierPercentChange(EntityModifier modifier, Object item, float percent) {

            }

            @Override
            public void onModifierFinished(EntityModifier modifier, Object item) {
                // The completion callback runs before onAnimationFinished and is skipped when the
                // owner has none.
                AnimationListener.Completion completion = owner.getCompletion();
                if (completion != null) {
                    completion.onComplete();
                }
                Logger.logDebug("onModifierPercentChange onModifierFinished");
                owner.onAnimationFinished();
            }
        });
        owner.registerEntityModifier(delay);
    }
  
    /**
     * 动画变换到列表状态
     * 调整缩略图的缩放和显示比率
     */
    public void animateToList() {
        Logger.logDebug("ViewAnimationState thumbAnimateToList");
        animateThumbScale();
        animateThumbPosition();
    }
    
    /**
     * 动画缩放缩略图
     * 从当前缩放恢复到 1.0
     */
    private void animateThumbScale() {
        // The thumbnail's scale runs from its current values to 1 over scaleDuration.
        SceneNode entity = thumbEntity;
        float currScaleX = entity.getScaleX();
        float currScaleY = entity.getScaleY();
        entity.setScaleX(currScaleX);
        entity.setScaleY(currScaleY);
        float[] scales = ThumbScaleCalculator.computeScales(texture.isPortrait(), 
                view.getTextureWidth(), view.getTextureHeight(), view.getEngine());
        Logger.logDebug("scales" + scales[0] + " scales" + scales[1] + " currScaleX" + currScaleX + " currScaleY" + currScaleY);
        entity.registerEntityModifier(ModifierFactory.createScale(scaleDuration, entity,
                currScaleX, currScaleY, 1.0f, 1.0f));
    }
    
    /**
     * 动画调整缩略图位置
     * 通过修改 showRateX/showRateY 控制纹理显示区域
     */
    private void animateThumbPosition() {
        // start is sampled once at registration. Each update interpolates linearly toward the
        // texture offset on the axis chosen by orientation: Y for portrait, X otherwise. Example:
        // start 0.8, offset 1.0 and percent 0.5 give 0.9.
        final boolean portrait = texture.isPortrait();
        final float offset = texture.getTextureOffset();
        final BigPictureDrawer entity = thumbEntity;
        final float start = portrait ?  entity.getShowRateY() :
                entity.getShowRateX();
        entity.registerEntityModifier(new ValueModifier(this.thumbDuration) {
            @Override
            public void onUpdate(float percent) {
                if (portrait) {
                    float temp = start + percent * (offset - start);
                    entity.setShowRateY(temp);
                } else {
                    float temp = start + percent * (offset - start);
                    entity.setShowRateX(temp);
                }
            }
        });
    }
}
