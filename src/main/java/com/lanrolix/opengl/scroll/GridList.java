/*
 * Lays out a vertically scrolling grid of child nodes in units where the viewport spans 2, from 1
 * at the top to -1 at the bottom. layoutItems computes rows and content height from columns, item
 * size, gaps and padding, places this node so the content's top meets the viewport top, keeps
 * children that still hold the same data object, and builds the rest through the subclass's
 * createItem before setting the scroll bounds. While scrolling, updateVisibleItems derives the
 * range of child indexes inside the viewport from the node's offset from its initial Y and shows
 * those children. Scroll events go through ScrollDelegate to one replaceable ScrollListener, which
 * by default refreshes visible items and requests a render.
 */
package com.lanrolix.opengl.scroll;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.Logger;

import java.util.List;

public abstract class GridList extends ScrollableNode {

	private static final String TAG = GridList.class.getCanonicalName();
	private int columns;
	private float columnGap;
	private float rowGap;
	private float itemWidth;
	private float itemHeight;
	private float paddingTop;
	private float paddingBottom;
	private float paddingLeft;
	private float paddingRight;
	protected float contentHeight;
	/**
	 * Overscroll distance past each end, used for the start and bounce points in
	 * animateScrollBounds.
	 */
	protected float snapOffset = 0.2f;

	/**
	 * Highest Y the node may take, set by animateScrollBounds and used to clamp scrollToItem.
	 */
	private float maxScrollY;
	private ScrollDelegate scroller = new ScrollDelegate();
	private int rowCount;

	public GridList(GLSceneController engine) {
		super(engine);
		setThisWithNoTexture(true);
		setMoveAble(true);
		setUseIndexDraw(true);
		scroller.setDelegate(new DefaultScrollListener());
	}

	/**
	 * Replaces the single delegate, including the default listener; null is ignored.
	 */
	public void addScrollListener(ScrollListener scrollListener) {
		if (scrollListener != null) {
			scroller.setDelegate(scrollListener);
		}
	}

	public void setItemWidth(float width) {
		this.itemWidth = width;
	}

	public float getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(float height) {
		this.itemHeight = height;
	}

	public float getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(float padding) {
		this.paddingTop = padding;
	}

	public void setPaddingBottom(float paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public float getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public float getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(float paddingRight) {
		this.paddingRight = paddingRight;
	}

	public float getRowGap() {
		return rowGap;
	}

	public void setRowGap(float rowGap) {
		this.rowGap = rowGap;
	}

	public void setColumnGap(float columnGap) {
		this.columnGap = columnGap;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void layoutItems(List items) {
		// Non-positive columns or item size leave the layout untouched, which also keeps the
		// division by columns below safe; an empty list likewise keeps the existing children.
		if (this.columns <= 0 || this.itemWidth <= 0 || this.itemHeight <= 0) {
			return;
		}
		List<SceneNode> mChildren = getChildren();
		if (null == items || items.size() <= 0) {
			return;
		}
		// E.g. 7 items in 3 columns: 7 / 3 = 2 full rows plus a partial one, so 3 rows; with
		// itemHeight 0.5, rowGap 0.1 and 0.1 padding each side, contentHeight = 0.2 + 1.5 + 0.2 =
		// 1.9.
		boolean hasPartialRow = items.size() % columns > 0;
		rowCount = items.size() / columns;
		if (hasPartialRow) {
			rowCount += 1;
		}
		contentHeight = paddingTop + paddingBottom + rowCount * itemHeight
                + (rowCount - 1) * rowGap;
		textureWidth = 2f;
		Logger.logDebug("mHeightOfLV" + contentHeight + " which" + this + "mItemHeight" + itemHeight);

		// textureHeight is the content height when that exceeds the 2-unit viewport, and the
		// viewport's 2 otherwise.
		if (contentHeight > 2 ) {
			textureHeight = contentHeight;
		} else {
			textureHeight = 2f;
		}
		// E.g. textureHeight 3 gives curY -0.5, so the node's top edge sits at -0.5 + 1.5 = 1;
		// content of 2 or less gives curY 0.
		float curY = 1 - (textureHeight / 2f);
		setX(0);
		setY(curY);
		setInitialX(0);
		setInitialY(curY);
		// A child is kept only while it still holds the item at its index. From the first one that
		// does not, it and the children after it are detached and made again from items.
		for (int i = 0; mChildren != null && i < mChildren.size(); i++) {
			// Comparison is by reference, so an equal but distinct data object still causes the
			// child to be rebuilt.
			if (i >= items.size() || mChildren.get(i).getUserData() != items.get(i)) {
				while (mChildren.size() > i) {
					detachChild(mChildren.get(mChildren.size() - 1));
				}
			}
		}
		for (int i = 0; i < items.size(); i++) {
			// E.g. i = 4 with 3 columns is row 1, column 1, so x = paddingLeft + itemWidth +
			// columnGap + itemWidth / 2 from the left content edge.
			int row = i / columns;
			int column = i % columns;
			float x = paddingLeft + column * itemWidth;
			x += column * columnGap + itemWidth / 2.0f;
			float y = paddingTop + row * itemHeight;
			y += row * rowGap + itemHeight / 2.0f;
			// x is shifted so the left edge maps to -1; y converts the top-down content offset
			// into a position relative to this node's center at curY.
			float realX = x - 1f + 0f;
			float realY = -curY + (1.0f - y);
			// Existing children are reused by index and only moved.
			if (mChildren != null && i < mChildren.size()) {
				SceneNode item = mChildren.get(i);
				item.setX(realX);
				item.setY(realY);
			} else {
				SceneNode item = createItem(realX, realY, itemWidth, itemHeight, items.get(i));
				// New items start hidden; updateVisibleItems shows the ones inside the visible
				// range.
				item.setVisible(false);
				item.setUserData(items.get(i));
				attachChild(item);
			}
		}
		// Bounds must be rebuilt after every layout because contentHeight and the initial Y may
		// have changed; the listener is then told as if a scroll happened, which by default
		// refreshes the visible items.
		animateScrollBounds();
		scroller.onScrollUpdate(scroller);
		scroller.shouldIntercept(scroller);
	}

	public abstract SceneNode createItem(float realX, float realY, float w, float h, Object data);

	private float getItemX(int index) {
		List<SceneNode> mChildren = getChildren();
		if (null != mChildren && index >= 0 && index < mChildren.size()) {
			return mChildren.get(index).getX();
		}
		return 0f;
	}

	/**
	 * Derived from the row of the index rather than the child's own position; it is a content
	 * coordinate that ignores curY and the scroll offset, and 0 for an index outside the children.
	 */
	private float getItemY(int index) {
		List<SceneNode> mChildren = getChildren();
		if (null != mChildren && index >= 0 && index < mChildren.size()) {
			float rowHeight = itemHeight + rowGap;
			return 1f - (paddingTop + itemHeight / 2f + rowHeight * (index / columns));
		}
		return 0f;
	}

	/**
	 * Returns {-1, -1} when there are no children; the end index may exceed the child count, so
	 * callers must bound it.
	 */
	protected int[] getVisibleRange() {
		int[] index = new int[] { -1, -1 };
		List<SceneNode> children = getChildren();
		if (children != null && children.size() > 0) {
			float deltaY = getY() - getInitialY();
			float rowHeight = itemHeight + rowGap;
			// E.g. rowHeight 0.6, 3 columns, scrolled 0.7: row 0.7 / 0.6 = 1 gives start index 3;
			// then 0.7 + 2 - 0.2 padding = 2.5 covers 4 full rows plus a remainder of 0.1, so 5
			// rows and end index 14.
			int visibleStart = (int) (deltaY / rowHeight) * columns;
			float contentHeightOfView = 2.0f;
			deltaY = deltaY + contentHeightOfView - paddingTop - paddingBottom;
			int visibleRows = (int) (deltaY / rowHeight);
			if (deltaY - visibleRows * rowHeight > 0.0001) {
				visibleRows++;
			}
			int visibleEnd = visibleRows * columns - 1;
			index[0] = visibleStart;
			index[1] = visibleEnd;
		}
		return index;
	}

	@Override
	public void updateVisibleItems() {
		List<SceneNode> children = getChildren();
		if (children != null && children.size() > 0) {
			int[] visibleRange = getVisibleRange();
			if (null == visibleRange || visibleRange[0] == -1 || visibleRange[1] == -1) {
				return;
			}

			// No rows before the range are added; the draw indexes are set unclamped, while the
			// loop below clamps itself to the child list. Children leaving the range are not
			// hidden here.
			int preNum = 0;
			int visibleStart = visibleRange[0] - preNum;
			int visibleEnd = visibleRange[1] + 0;
			setRealNeedDrawChildIndexBegin(visibleStart);
			setRealNeedDrawChildIndexEnd(visibleEnd);
			for (int i = visibleStart; i <= visibleEnd; i++) {
				if (i >= 0 && i < children.size()) {
					SceneNode child = children.get(i);
					if (null != child) {
						child.onJustInvisible();
						child.setVisible(true);
					}
				}
			}
		}
	}

	/**
	 * Builds four points: start lies snapOffset below the initial Y, min is the initial Y, end is
	 * where the content's bottom reaches the viewport bottom, and bounce lies snapOffset past end.
	 * E.g. contentHeight 3 and initial Y -0.5 give maxY = 3 - 2 - 0.5 = 0.5.
	 */
	public void animateScrollBounds() {
		Vector3f startPoint = new Vector3f(0, getInitialY() - snapOffset,mZIndex);
		Vector3f minPoint = new Vector3f(0, getInitialY(), mZIndex);
		float maxY = contentHeight - 2.0f + getInitialY();
		if (contentHeight < 2.0f) {
			maxY = 0; // 使得在元素高度小于窗口高度时，上滑不会出现空白
		}
		Vector3f endPoint = new Vector3f(0, maxY, mZIndex);
		Vector3f bouncePoint = new Vector3f(0, endPoint.getY() + snapOffset,mZIndex);
		maxScrollY = maxY;
		getScrollAnimator().initialize(context, startPoint, minPoint, endPoint, bouncePoint,
				this, this);
	}

	@Override
	public boolean isVertical() {
		return true;
	}

	@Override
	public void scrollToAndStop(float desX, float desY, boolean animation) {

	}

	public void scrollToItem(int index) {
		Vector3f itemPosition = getItemPosition(index);
		float y = itemPosition.getY();
		float rowHeight = itemHeight + rowGap;
		// Returns early when the item's row lies between the top padding line and the viewport
		// bottom.
		if ((y - rowHeight / 2f <= (1 - getPaddingTop())) && (y + rowHeight / 2f >= -1)) {
			return;
		}
		float startY = 0f;
		float itemY = getItemY(index);
		// E.g. paddingTop 0.1, itemHeight 0.5, rowGap 0.1, row 3: itemY = 1 - (0.1 + 0.25 + 1.8) =
		// -1.15, so desY = initialY + 1.1 before clamping to [initialY, maxScrollY].
		float desY = startY - getPaddingTop() / 2.0f - itemY + getInitialY();
		if (desY > maxScrollY) {
			desY = maxScrollY;
		}
		float minY = getInitialY();
		if (desY < minY) {
			desY = minY;
		}
		animateScrollBounds();
		// Moves the node at once through scrollTo; no animation is run.
		scrollTo(0, desY, mZIndex);
	}

	public Vector3f getItemPosition(int index) {
		float y = getItemY(index);
		float scrolledY = getY() - getInitialY();
		// Adds the current scroll offset to the content Y so the result is the item's on-screen
		// position.
		float finalY = y + scrolledY + 0.001f;
		float x = getItemX(index);
		return new Vector3f(x, finalY, mZIndex);
	}

	public interface ScrollListener {
		public boolean shouldIntercept(ScrollDelegate scroller);

		public void onScrollUpdate(ScrollDelegate scroller);

	}

	/**
	 * Passes itself, not the received argument, to the delegate; with no delegate shouldIntercept
	 * is false.
	 */
	public class ScrollDelegate implements ScrollListener {
		private ScrollListener delegate;

		public void setDelegate(ScrollListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onScrollUpdate(ScrollDelegate scroller) {
			if (delegate != null) {
				delegate.onScrollUpdate(this);
			}
		}

		@Override
		public boolean shouldIntercept(ScrollDelegate scroller) {
			if (delegate != null) {
				return delegate.shouldIntercept(this);
			} else {
				return false;
			}
		}

	}

	/**
	 * Both callbacks turn scrolling on, so scrolling starts working after the first layout
	 * notifies this listener.
	 */
	public class DefaultScrollListener implements ScrollListener {

		@Override
		public boolean shouldIntercept(ScrollDelegate scroller) {
			setScrollEnabled(true);
			return true;
		}

		@Override
		public void onScrollUpdate(ScrollDelegate scroller) {
			GridList.this.updateVisibleItems();
			GridList.this.getSceneManager().requestRender();
			GridList.this.setScrollEnabled(true);
		}
	}
}
