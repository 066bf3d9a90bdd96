/*
 * A single list row for one greeting. bind fills the name and the radio check from a
 * GreetingItemDataModel, then sets up a SwipeLayout whose right-edge rename/delete menu is enabled
 * only for custom greetings. Swipe callbacks and menu clicks are forwarded to an optional
 * SwipeItemListener. The view also records whether the menu is open and shows or hides a playback
 * progress bar. The view fields are filled by GreetingView_ after the layout is inflated, so bind
 * must run only after that.
 */
package com.aldatix.smartvm.license.greeting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.timeline.ItemViewBase;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import roboguice.RoboGuice;

@EViewGroup(R.layout.greeting_item_swipe_layout)
public class GreetingView extends ItemViewBase implements SwipeLayout.SwipeListener {
    private static final String TAG = GreetingView.class.getName();

    @ViewById(R.id.radioButton_greeting)
    RadioButton radioButton;
    @ViewById(R.id.textView_greeting)
    TextView nameTextView;
    @ViewById(R.id.swipeLayout_greeting)
    SwipeLayout swipeLayout;
    @ViewById(R.id.layout_greeting_menu)
    LinearLayout swipeMenuLayout;
    @ViewById(R.id.progressBar_play)
    ProgressBar progressBar;

    /**
     * While no listener is set, swipe events and menu clicks are only logged.
     */
    private SwipeItemListener listener = null;
    /**
     * Set only by onOpen and onClose, so it reflects the last finished swipe rather than one in
     * progress.
     */
    private boolean isSwipeMenuOpen = false;

    /**
     * Receives every swipe phase plus the rename and delete menu clicks; each method gets the
     * row's SwipeLayout.
     */
    public interface SwipeItemListener {
        public void onClickRename(SwipeLayout layout);
        public void onClickDelete(SwipeLayout layout);
        public void onStartOpen(SwipeLayout layout);
        public void onOpen(SwipeLayout layout);
        public void onStartClose(SwipeLayout layout);
        public void onClose(SwipeLayout layout);
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
        public void onHandleRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public GreetingView(Context context) {
        super(context);
    }

    public GreetingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GreetingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void setSwipeListener(SwipeItemListener listener) {
        this.listener = listener;
    }

    public void bind(GreetingItemDataModel greetingData) {
        // Set data
        progressBar.setVisibility(View.GONE);
        nameTextView.setText(greetingData.name);
        if (greetingData.select) {
            setChecked(true);
        } else {
            setChecked(false);
        }
        // Runs on every bind because the row's type, and with it the swipe permission, can change
        // between binds.
        setSwipeSetting(greetingData.type);
    }

    /**
     * Runs during construction in GreetingView_, before the layout views are bound, and injects
     * members through the context's RoboGuice injector.
     */
    @AfterInject
	public void injectRoboGuiceDependencies() {
        RoboGuice.getInjector(getContext()).injectMembers(this);
    }

    private void setSwipeSetting(String type) {
        Log.d(TAG, "Start setSwipeSetting");
        // swipeLayout is null until the views are bound, or when the layout has no such id; setup
        // is then skipped.
        if (swipeLayout != null) {
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The menu layout is attached as the content pulled out from the right edge.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeMenuLayout);
            // Removing before adding keeps repeated binds from registering this view as a listener
            // more than once.
            swipeLayout.removeSwipeListener(this);
            swipeLayout.addSwipeListener(this);
            swipeLayout.getSurfaceView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Start onClick");
                }
            });
            // Custom only
            if (!type.equalsIgnoreCase(GreetingUtil.GREETING_TYPE_CUSTOM)) {
                swipeLayout.setRightSwipeEnabled(false);
            } else {
                swipeLayout.setRightSwipeEnabled(true);
            }
        }
    }

    @Click(R.id.layout_greeting_rename)
    public void onClickedRename(View v) {
        Log.d(TAG, "Start onClickedRename");
        if (listener != null) {
            // The listener gets the row's SwipeLayout, not the clicked menu view.
            listener.onClickRename(swipeLayout);
        }
    }

    @Click(R.id.layout_greeting_delete)
    public void onClickedDelete(View v) {
        Log.d(TAG, "Start onClickedDelete");
        if (listener != null) {
            listener.onClickDelete(swipeLayout);
        }
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
        Log.d(TAG, "Start onStartOpen");
        if (listener != null) {
            listener.onStartOpen(layout);
        }
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        Log.d(TAG, "Start onOpen");
        // The flag changes before the listener is notified, so a listener calling isSwipeMenuOpen
        // already sees true.
        isSwipeMenuOpen = true;
        if (listener != null) {
            listener.onOpen(layout);
        }
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
        Log.d(TAG, "Start onStartClose");
        if (listener != null) {
            listener.onStartClose(layout);
        }
    }

    @Override
    public void onClose(SwipeLayout layout) {
        Log.d(TAG, "Start onClose");
        // Cleared before forwarding, mirroring onOpen.
        isSwipeMenuOpen = false;
        if (listener != null) {
            listener.onClose(layout);
        }
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        Log.d(TAG, "Start onUpdate");
        if (listener != null) {
            listener.onUpdate(layout, leftOffset, topOffset);
        }
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        Log.d(TAG, "Start onHandRelease");
        if (listener != null) {
            listener.onHandleRelease(layout, xvel, yvel);
        }
    }

    public boolean isSwipeMenuOpen() {
        return isSwipeMenuOpen;
    }

	public void setChecked(boolean isChecked) {
		radioButton.setChecked(isChecked);
	}
    /**
     * Expects a View visibility constant such as VISIBLE or GONE.
     */
    public void setProgressVisibility(int visibility) {
        Log.d(TAG, "Start setProgressVisibility");
        progressBar.setVisibility(visibility);
    }
}
