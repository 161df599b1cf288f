package com.dorrifen.banking.android.commons.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dialog.FontLinkHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Replays its transaction queue in onResume, but nothing in this class adds to the queue.
 */
public abstract class BaseFragment extends Fragment {

    private PendingTransactions pendingTransactions;

    private AtomicBoolean resumed = new AtomicBoolean(false);

    @Override
    public void onStop() {

        resumed.set(false);

        super.onStop();
    }

    @Override
    public void onResume() {

        resumed.set(true);

        super.onResume();

        pendingTransactions.commitQueued(getChildFragmentManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        resumed.set(false);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (shouldApplyFontsToView()) {

            FontLinkHelper.applyFonts(view);
        }

        // The queue is created here, so onResume depends on onViewCreated having run first for this instance.
        pendingTransactions = new PendingTransactions();
    }

    public boolean shouldApplyFontsToView() {
        return false;
    }
}
