/*
 * Holds fragment transactions that could not be committed yet and commits them later, in the order
 * they were enqueued. Each entry can be followed by executePendingTransactions on the manager
 * passed to commitQueued. The queue is cleared only after every entry has been committed, so one
 * instance can be reused across resume cycles.
 */
package com.dorrifen.banking.android.commons.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

class PendingTransactions {

    private final static String logTag = "c";

    private static class QueuedTransaction {

        private final FragmentTransaction transaction;
        /**
         * When true, fragmentManager.executePendingTransactions() is called right after this entry's commit() during replay.
         */
        private final boolean commitNow;

        QueuedTransaction(final FragmentTransaction transaction, boolean commitNow) {
            this.transaction = transaction;
            this.commitNow = commitNow;
        }
    }

    private List<QueuedTransaction> queue = new ArrayList<>();

    public PendingTransactions() {
    }

    public void enqueue(final FragmentTransaction transaction, boolean commitNow) {
        queue.add(new QueuedTransaction(transaction, commitNow));
    }

    public void commitQueued(final FragmentManager fragmentManager) {
        for(final QueuedTransaction queuedTransaction: queue) {
            Logger.debug(logTag, "Queued fragment transaction was committed.");

            // The transaction is committed as it was built when enqueued; the manager argument is
            // used only to execute pending transactions.
            queuedTransaction.transaction.commit();
            if (queuedTransaction.commitNow) {
                fragmentManager.executePendingTransactions();
            }
        }

        queue.clear();
    }
}
