/*
 * Drag-to-reorder ListView for the editor's layers. A touch down records the start point and the
 * current order, and a long press (LayerLongClickListener, installed in init) lifts a row.
 * ACTION_MOVE then moves the hover cell, swaps it past neighbours in swapCrossedNeighbor and
 * scrolls at the edges in scrollAtEdge. Lifting the finger calls dropHoverCell, which defers while
 * scrollState is not idle and otherwise animates the cell onto its row, after which
 * LayerReorderAnimListener ends the drag. The drag state lives in fields shared with these helper
 * classes and is keyed by layer ids.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import app.layers2.Layer;

/**
 * The layer list of the editor (dlvLayers). A long press lifts a row into a hover cell that
 * follows the finger; crossing a neighbour swaps the two layers in the document's own list, and
 * the list scrolls by itself when the cell reaches an edge. Item ids are layer ids, -1 means none.
 */
public class LayerListView extends ListView {

    /**
     * Edge-scroll step in dp for each move event; scrollAtEdge converts it to pixels, for example
     * 15 dp at density 3.0 is 45 px.
     */
    static final int EDGE_SCROLL_DP = 15;

    MainEditScreen owner;
    ArrayList<Layer> items;
    LayerListAdapter adapter;

    /**
     * Touch positions in list coordinates. downY is moved to the latest event after each swap, so
     * later movement is measured from the last swap.
     */
    int downX = -1, downY = -1;
    int lastEventY = -1;
    /**
     * Pointer that drives the drag; while it is -1, move events are ignored.
     */
    int activePointerId = -1;
    /**
     * Sum of the row offsets the hover cell has passed since the drag started.
     */
    int totalOffset = 0;
    /**
     * Ids of the dragged row and its current neighbours, -1 meaning none; LayerListAdapter hides
     * the row whose id equals mobileItemId.
     */
    long aboveItemId = -1, mobileItemId = -1, belowItemId = -1;
    BitmapDrawable hoverCell;
    /**
     * The original bounds are where the row sat when lifted; the current bounds are offset from
     * them and are where the cell is drawn.
     */
    Rect hoverCellOriginalBounds, hoverCellCurrentBounds;
    /**
     * While true, move events reposition the hover cell and are not handed on to ListView.
     */
    boolean cellIsMobile = false;
    /**
     * The hover cell sits at an edge and the list is scrolling under it.
     */
    boolean autoScrollEnabled = false;
    /**
     * The finger was lifted while the list still scrolled; the drop waits for the scroll to end.
     */
    boolean dropPending = false;
    /**
     * Read by dropHoverCell, which defers the drop unless this is idle.
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Snapshot from getLayerOrder at ACTION_DOWN, so the order after the drop can be compared with
     * it to tell whether the drag changed anything.
     */
    String orderAtDragStart = "";
    ValueAnimator dropAnimator;
    /**
     * Start and end tops, in pixels, of the drop animation; dispatchDraw interpolates between
     * them.
     */
    int dropFromTop, dropToTop;

    public LayerListView(Context context) {
        super(context);
        init();
    }

    public LayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this, so the click, long-click and scroll handlers are always
     * installed.
     */
    void init() {
        setOnItemClickListener(new LayerItemClickListener(this));
        setOnItemLongClickListener(new LayerLongClickListener(this));
        setOnScrollListener(new LayerScrollListener(this));
    }

    /**
     * The rows show the very list the document holds, so reordering rows reorders the layers.
     */
    public void setAdapterAndList(MainEditScreen owner, ArrayList<Layer> layers) {
        this.owner = owner;
        // Passing the same list again only refreshes the rows and keeps the current adapter; a
        // different list gets a new adapter.
        if (adapter != null && items == layers) {
            adapter.notifyDataSetChanged();
            return;
        }
        items = layers;
        adapter = new LayerListAdapter(this, layers);
        setAdapter(adapter);
    }

    /**
     * The layer ids from top to bottom, e.g. "3,1,0,".
     */
    String getLayerOrder() {
        // Every id is followed by a comma, so two order strings match only when every id sits at
        // the same position.
        StringBuilder order = new StringBuilder();
        for (Layer layer : items) {
            order.append(layer.layerId).append(',');
        }
        return order.toString();
    }

    /**
     * A snapshot of the pressed row, placed over it.
     */
    BitmapDrawable createHoverCell(View v) {
        // Drawing the row into an off-screen bitmap freezes how it looked when lifted; later
        // changes to the row do not reach the cell.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        hoverCellOriginalBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        hoverCellCurrentBounds = new Rect(hoverCellOriginalBounds);
        drawable.setBounds(hoverCellCurrentBounds);
        return drawable;
    }

    void updateNeighborViews(long itemId) {
        int position = getPositionForId(itemId);
        // Ids come from the adapter by position, and a missing side becomes -1. When the row is
        // off screen the position is -1, so both neighbours become -1.
        aboveItemId = position > 0 ? adapter.getItemId(position - 1) : -1;
        belowItemId = position >= 0 && position + 1 < adapter.getCount() ? adapter.getItemId(position + 1) : -1;
    }

    View getViewForId(long itemId) {
        // Only visible children are searched, so an id whose row is off screen gives null.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (adapter.getItemId(first + i) == itemId) {
                return getChildAt(i);
            }
        }
        return null;
    }

    int getPositionForId(long itemId) {
        View v = getViewForId(itemId);
        return v == null ? -1 : getPositionForView(v);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell == null) return;
        // While dropping, the cell glides from where it was released to its row.
        if (dropAnimator != null && dropAnimator.isRunning()) {
            // Linear interpolation by the animated fraction; for example, from 200 to 120 at
            // fraction 0.25 the top is 200 + (-80 × 0.25) = 180.
            int top = dropFromTop + (int) ((dropToTop - dropFromTop) * dropAnimator.getAnimatedFraction());
            hoverCellCurrentBounds.offsetTo(hoverCellOriginalBounds.left, top);
            hoverCell.setBounds(hoverCellCurrentBounds);
        }
        hoverCell.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The order snapshot is taken here, before any long press can lift a row.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                orderAtDragStart = getLayerOrder();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) break;
                lastEventY = (int) event.getY(event.findPointerIndex(activePointerId));
                if (cellIsMobile) {
                    // Cell top = original top + finger movement since the last swap + totalOffset;
                    // for example, 300 + 40 + 0 = 340.
                    hoverCellCurrentBounds.offsetTo(hoverCellOriginalBounds.left, hoverCellOriginalBounds.top + lastEventY - downY + totalOffset);
                    hoverCell.setBounds(hoverCellCurrentBounds);
                    invalidate();
                    swapCrossedNeighbor();
                    // Cleared first, so after a move it is true only if scrollAtEdge started a
                    // scroll on this event.
                    autoScrollEnabled = false;
                    scrollAtEdge();
                    // The move is not handed to ListView, so the finger does not scroll the list
                    // while a cell is lifted.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                dropHoverCell();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchEventsCancelled();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting the pointer that drives the drag ends it; another finger leaving
                // changes nothing.
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    dropHoverCell();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the dragged layer with the neighbour the hover cell has crossed, then lets
     * ItemMoveOnPreDraw slide the neighbour into its new row.
     */
    void swapCrossedNeighbor() {
        // Movement since downY, which is reset at each swap.
        int deltaY = lastEventY - downY;
        int hoverTop = hoverCellOriginalBounds.top + totalOffset + deltaY;
        View belowView = getViewForId(belowItemId);
        View mobileView = getViewForId(mobileItemId);
        View aboveView = getViewForId(aboveItemId);
        // Crossing is judged by the cell's top against a neighbour's top; for example, a cell top
        // of 130 below a lower neighbour's top of 128 swaps downward.
        boolean isBelow = belowView != null && hoverTop > belowView.getTop();
        boolean isAbove = aboveView != null && hoverTop < aboveView.getTop();
        if (!isBelow && !isAbove) return;
        // If the dragged row is not visible, the neighbour ids are recomputed (both -1 in that
        // case) and nothing is swapped.
        if (mobileView == null) {
            updateNeighborViews(mobileItemId);
            return;
        }
        long switchItemId = isBelow ? belowItemId : aboveItemId;
        View switchView = isBelow ? belowView : aboveView;
        // The swap acts on the list the document holds, so the layer order changes at once, before
        // any drop.
        Collections.swap(items, getPositionForView(mobileView), getPositionForView(switchView));
        adapter.notifyDataSetChanged();
        downY = lastEventY;
        // Read before the relayout, so ItemMoveOnPreDraw can start the neighbour from where it
        // was.
        int switchViewStartTop = switchView.getTop();
        updateNeighborViews(mobileItemId);
        getViewTreeObserver().addOnPreDrawListener(new ItemMoveOnPreDraw(this, getViewTreeObserver(), switchItemId, deltaY, switchViewStartTop));
    }

    /**
     * Scrolls while the hover cell touches the top or bottom edge and there is more list that way.
     */
    void scrollAtEdge() {
        // For example, at density 2.0 each call scrolls 30 px.
        int amount = (int) (EDGE_SCROLL_DP * getResources().getDisplayMetrics().density);
        int offset = computeVerticalScrollOffset();
        Rect r = hoverCellCurrentBounds;
        autoScrollEnabled = false;
        // Scrolls up only while content lies above (offset > 0), and down only while offset plus
        // the visible extent is short of the full range.
        if (r.top <= 0 && offset > 0) {
            smoothScrollBy(-amount, 0);
            autoScrollEnabled = true;
        } else if (r.bottom >= getHeight() && offset + computeVerticalScrollExtent() < computeVerticalScrollRange()) {
            smoothScrollBy(amount, 0);
            autoScrollEnabled = true;
        }
    }

    /**
     * The drag ended: the hover cell is animated onto its row, and LayerReorderAnimListener ends
     * the drag and records a changed order.
     */
    void dropHoverCell() {
        // Neither a lifted cell nor a deferred drop means a plain tap or a lost drag; only the
        // cleanup runs.
        if (!cellIsMobile && !dropPending) {
            touchEventsCancelled();
            return;
        }
        cellIsMobile = false;
        dropPending = false;
        autoScrollEnabled = false;
        activePointerId = -1;
        // Flags are cleared before this check; while the list still scrolls, dropPending is set so
        // this method can be run again once scrolling stops.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            dropPending = true;
            return;
        }
        View mobileView = getViewForId(mobileItemId);
        dropFromTop = hoverCellCurrentBounds.top;
        // Without a visible row, the cell animates to where it already is.
        dropToTop = mobileView != null ? mobileView.getTop() : dropFromTop;
        // dispatchDraw computes positions from the animated fraction, not the animated value, so
        // NullEvaluator is passed here.
        dropAnimator = ValueAnimator.ofObject(new NullEvaluator(), dropFromTop, dropToTop);
        dropAnimator.setDuration(150);
        dropAnimator.addUpdateListener(new LayerRedrawListener(this));
        // A row scrolled out of sight has nothing to show again, so the list itself stands in.
        dropAnimator.addListener(new LayerReorderAnimListener(this, mobileView != null ? mobileView : this));
        dropAnimator.start();
    }

    void touchEventsCancelled() {
        // An active drag is undone on screen: the row reappears, the ids are cleared and the cell
        // is removed. Swaps already made stay in the list.
        if (cellIsMobile) {
            View mobileView = getViewForId(mobileItemId);
            if (mobileView != null) mobileView.setVisibility(View.VISIBLE);
            aboveItemId = mobileItemId = belowItemId = -1;
            hoverCell = null;
            invalidate();
        }
        cellIsMobile = false;
        autoScrollEnabled = false;
        activePointerId = -1;
    }
}
