/*
 * Touch events reach dispatchTouchEvent first, which turns vertical finger movement into offset at
 * half speed, and onLayout then shifts header, content and footer together by that offset. The
 * state field gates the gesture: only INIT accepts drags, and a release past barHeight moves to
 * REFRESHING or LOADING, pins offset at plus or minus barHeight and calls the listener. The caller
 * then calls refreshFinish or loadmoreFinish, which set DONE and after 500 ms return to INIT with
 * offset 0. onFinishInflate must have run before any measuring, since it picks up the content
 * child and adds the two bars.
 */
package com.yl.shuazhanggui.myView.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Hosts one content child (the list declared inside it in XML). Pulling down while the list is
 * at its top shows a header and, once pulled past the header's height and released, calls
 * onRefresh; pulling up while the list is at its bottom does the same with a footer and
 * onLoadMore. refreshFinish / loadmoreFinish show the result (0 success, 1 fail, 2 no more data)
 * briefly and then hide the header or footer.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Both calls arrive on the UI thread from dispatchTouchEvent; until refreshFinish or
     * loadmoreFinish is called, state stays REFRESHING or LOADING and every later pull is ignored.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Only INIT accepts pulls; REFRESHING and LOADING hold a bar open, and DONE shows the result
     * text until the delayed reset.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;

    private OnRefreshListener listener;
    private View content;
    private TextView header;
    private TextView footer;
    /**
     * Height of the header and footer, 50 dp in pixels (150 px at density 3), and also the pull
     * distance needed to trigger.
     */
    private int barHeight;
    private int state = INIT;
    /**
     * Y of the previous touch event, so each move adds only its own delta.
     */
    private float lastY;
    /** Offset of the content: positive while pulled down, negative while pulled up. */
    private float offset;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Any value other than 0 shows the failure text, including 2.
     */
    public void refreshFinish(int refreshResult) {
        header.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        finish();
    }

    public void loadmoreFinish(int loadResult) {
        if (loadResult == 0) {
            footer.setText("加载成功");
        } else if (loadResult == 2) {
            footer.setText("没有更多数据了");
        } else {
            footer.setText("加载失败");
        }
        finish();
    }

    /**
     * The bar and its result text stay visible for 500 ms; DONE blocks new pulls meanwhile, and
     * the reset runs on the UI thread through the view's handler.
     */
    private void finish() {
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                offset = 0;
                state = INIT;
                requestLayout();
            }
        }, 500);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML child is taken before the bars are added, so it stays at index 0 and the header
        // and footer follow it.
        content = getChildAt(0);
        header = newBar("下拉刷新");
        footer = newBar("上拉加载更多");
        addView(header);
        addView(footer);
    }

    private TextView newBar(String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        return bar;
    }

    /**
     * A pull down may start only when the content cannot scroll further up; AbsListView is asked
     * through canScrollList, other views through canScrollVertically.
     */
    private boolean canPullDown() {
        if (content instanceof AbsListView) {
            return !((AbsListView) content).canScrollList(-1);
        }
        return !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (content instanceof AbsListView) {
            return !((AbsListView) content).canScrollList(1);
        }
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving gives resistance: a 120 px drag moves the content 60 px, so twice
                // barHeight of finger travel reaches the trigger point.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Outside INIT, moves still update lastY but change nothing else, and the list
                // receives them unchanged.
                if (state != INIT) {
                    break;
                }
                // An existing pull keeps its side: a positive offset follows the finger and is
                // clamped at 0 when pushed back, e.g. offset 20 with dy -30 gives max(0, -10) = 0,
                // so a pull up can start only from a later move.
                if (offset > 0 || (offset == 0 && dy > 0 && canPullDown())) {
                    offset = Math.max(0, offset + dy);
                    // Puts the prompt back in case a previous result text is still showing.
                    header.setText("下拉刷新");
                } else if (offset < 0 || (offset == 0 && dy < 0 && canPullUp())) {
                    offset = Math.min(0, offset + dy);
                    footer.setText("上拉加载更多");
                }
                // While offset is 0 the event reaches the list unchanged, so it scrolls normally.
                if (offset != 0) {
                    requestLayout();
                    // While pulled, the list must neither scroll nor take the tap.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            // A cancel from the parent during a drag drops the pull without triggering anything.
            case MotionEvent.ACTION_CANCEL:
                if (state == INIT) {
                    offset = 0;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Nothing to decide when no pull is in progress or a refresh or load is already
                // running.
                if (state != INIT || offset == 0) {
                    break;
                }
                // The list sees a cancel instead of an up, so releasing after a pull does not
                // count as a row click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                // With barHeight 150, offset 160 triggers a refresh and settles at 150, while
                // offset 100 snaps back to 0.
                if (offset >= barHeight) {
                    state = REFRESHING;
                    offset = barHeight;
                    header.setText("正在刷新...");
                    requestLayout();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (offset <= -barHeight) {
                    state = LOADING;
                    offset = -barHeight;
                    footer.setText("正在加载...");
                    requestLayout();
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    offset = 0;
                    requestLayout();
                }
                break;
        }
        // The possibly rewritten event always goes to the children, and returning true claims the
        // whole gesture even if no child handles it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes its own size from the parent's spec; the content gets exactly that
        // size, and each bar the full width and barHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        content.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        int bar = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        header.measure(width, bar);
        footer.measure(width, bar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header sits just above the content and the footer just below, so at offset 0 both
        // lie outside the bounds, which ViewGroup clips by default; at offset 150 the header spans
        // 0 to 150 and the content starts at 150.
        int top = (int) offset;
        int width = r - l;
        int height = b - t;
        header.layout(0, top - barHeight, width, top);
        content.layout(0, top, width, top + height);
        footer.layout(0, top + height, width, top + height + barHeight);
    }
}
