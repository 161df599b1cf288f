/*
 * Extends the base search view with the pieces SearchBarManager needs. It keeps a React content
 * container whose children are measured to the bar's full size on every frame while the bar is
 * attached. The back key collapses visible suggestions. Back-arrow clicks go to a settable
 * runnable instead of the base handling. A suggestion click listener goes to SuggestionAdapter
 * when that is the recycler's adapter.
 */
package au.com.bt.panorama.reactnative.searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bt.panorama.R;

import searchview.BaseSearchView;
import app.recent.BaseHistoryAdapter;

public class SearchBarView extends BaseSearchView {
    private final RecyclerView suggestionsRecycler;
    private final CardView cardContainer;
    private final CoordinatorLayout rnContainer;
    /**
     * Null until set; arrow clicks are ignored while it is null.
     */
    private Runnable onBackPressedListener;
    /**
     * True while a frame callback chain is pending, so that only one chain runs at a time.
     */
    private boolean layoutLoopRunning;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These lookups rely on the base constructor having already placed views with these ids in
        // this view.
        this.suggestionsRecycler = findViewById(R.id.mt_recycler);
        this.cardContainer = findViewById(R.id.mt_container);

        this.rnContainer = findViewById(R.id.mt_rn_container);
        // Started even before attachment; the first frame finds the view detached and stops, and
        // onAttachedToWindow starts it again.
        startLayoutLoop();
    }

    /**
     * Forces each direct child to exactly this view's measured size at the origin, e.g. a bar
     * measured 1080 by 200 gives every child 1080 by 200.
     */
    private void layoutChildren() {
        for (int i=0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
            );
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    // Measures and lays out the children again on every frame while attached; it stops once the
    // view is detached and starts again when it is attached.
    private void startLayoutLoop() {
        // Prevents a second callback chain when the constructor and an attach both start the loop.
        if (layoutLoopRunning) {
            return;
        }
        layoutLoopRunning = true;
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                layoutChildren();
                // Global layout listeners are notified on every frame, not only after real layout
                // passes.
                getViewTreeObserver().dispatchOnGlobalLayout();
                if (isAttachedToWindow()) {
                    Choreographer.getInstance().postFrameCallback(this);
                } else {
                    // Cleared so the next attach can start a new chain.
                    layoutLoopRunning = false;
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLayoutLoop();
    }

    public void addContent(View child, int index) {
        this.rnContainer.addView(child, index);
    }

    public ViewGroup getContentContainer() {
        return this.rnContainer;
    }

    public void hideRnContainer() {
        this.rnContainer.setVisibility(GONE);
    }

    public void hideSuggestions() {
        this.suggestionsRecycler.setVisibility(GONE);
    }

    public void showDivider() {
        // The divider is looked up on every call; no reference is kept.
        findViewById(R.id.mt_divider).setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Key down and key up both reach this check. The event is not consumed, so the base class
        // still handles the back key after collapsing.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.isSuggestionsVisible()) {
            collapse();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The arrow never reaches the base click handling.
        if (v.getId() == R.id.mt_arrow) {
            if (onBackPressedListener != null) {
                onBackPressedListener.run();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the card container instead of this view's own background.
        this.cardContainer.setBackgroundColor(color);
    }

    public void setOnBackPressedListener(Runnable listener) {
        this.onBackPressedListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setSuggestionsClickListener(BaseHistoryAdapter.ItemClickListener onClick) {
        // The adapter is checked at call time, so it must be installed before this is called.
        RecyclerView.Adapter adapter = suggestionsRecycler.getAdapter();
        if (adapter instanceof SuggestionAdapter) {
            ((SuggestionAdapter)adapter).setClickListener(onClick);
        } else {
            super.setSuggestionsClickListener(onClick);
        }
    }
}
