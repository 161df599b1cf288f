package com.dorrifen.banking.android.commons.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dialog.FontLinkHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Replays its transaction queue in F0, but nothing in this class adds to the queue.
 */
public abstract class BaseFragment extends Fragment {

    private PendingTransactions pendingTransactions;

    private AtomicBoolean resumed = new AtomicBoolean(false);

    @Override
    public void I0() {

        resumed.set(false);

        super.I0();
    }

    @Override
    public void F0() {

        resumed.set(true);

        super.F0();

        pendingTransactions.commitQueued(o());
    }

    @Override
    public void G0(Bundle outState) {

        resumed.set(false);

        super.G0(outState);
    }

    @Override
    public void J0(View view, Bundle savedInstanceState) {

        if (shouldApplyFontsToView()) {

            FontLinkHelper.applyFonts(view);
        }

        // The queue is created here, so F0 depends on J0 having run first for this instance.
        pendingTransactions = new PendingTransactions();
    }

    public boolean shouldApplyFontsToView() {
        return false;
    }
}
