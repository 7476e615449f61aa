// Replacement for the FragNav library (2.x API), which is not served: see README.
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * One stack of fragments per tab in one container. Each fragment is added with a tag of its own,
 * and a tab's top fragment is detached while another tab shows. The transaction listener is told
 * of every tab and fragment change. Built with a saved state, it starts afresh: it removes every
 * screen and dialog that the FragmentManager restored, and adds tab 0's root, all at once.
 */
public class FragNavController {

    public enum TransactionType {
        PUSH,
        POP
    }

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        // Only whether a bundle was given is kept; its contents are never read, whereas FragNav
        // restores the saved stacks and selected tab from it.
        return new Builder(savedInstanceState != null, fragmentManager, containerId);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final int containerId;
        private final boolean restored;
        private TransactionListener transactionListener;
        private RootFragmentListener rootFragmentListener;
        private int numberOfTabs;

        Builder(boolean restored, FragmentManager fragmentManager, int containerId) {
            this.restored = restored;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener listener) {
            transactionListener = listener;
            return this;
        }

        public Builder rootFragmentListener(RootFragmentListener listener, int numberOfTabs) {
            rootFragmentListener = listener;
            this.numberOfTabs = numberOfTabs;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final TransactionListener transactionListener;
    private final RootFragmentListener rootFragmentListener;
    private final List<List<Fragment>> stacks = new ArrayList<>();
    private int currentIndex = 0;
    private int tagCount = 0;

    private FragNavController(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        transactionListener = builder.transactionListener;
        rootFragmentListener = builder.rootFragmentListener;
        for (int i = 0; i < builder.numberOfTabs; i++) {
            stacks.add(new ArrayList<Fragment>());
        }
        Fragment restored;
        // getFragments() omits the screens that a tab had detached; findFragmentById finds them too
        while (builder.restored && (restored = fragmentManager.findFragmentById(containerId)) != null) {
            fragmentManager.beginTransaction().remove(restored).commitNow();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (builder.restored) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }
        }
        Fragment root = showTop(transaction);
        if (builder.restored) {
            transaction.commitNow();
        } else {
            transaction.commit();
        }
        if (transactionListener != null) {
            transactionListener.onTabTransaction(root, currentIndex);
        }
    }

    public void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.detach(currentFragment());
        add(transaction, fragment);
        transaction.commit();
        notifyFragment(fragment, TransactionType.PUSH);
    }

    public void popFragment() {
        List<Fragment> stack = stacks.get(currentIndex);
        // At a root this returns and changes nothing, whereas FragNav throws
        // UnsupportedOperationException when asked to pop the root fragment.
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(stack.remove(stack.size() - 1));
        transaction.attach(currentFragment());
        transaction.commit();
        notifyFragment(currentFragment(), TransactionType.POP);
    }

    public void clearStack() {
        List<Fragment> stack = stacks.get(currentIndex);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        while (stack.size() > 1) {
            transaction.remove(stack.remove(stack.size() - 1));
        }
        transaction.attach(currentFragment());
        transaction.commit();
        notifyFragment(currentFragment(), TransactionType.POP);
    }

    public void switchTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.detach(currentFragment());
        currentIndex = index;
        Fragment fragment = showTop(transaction);
        transaction.commit();
        if (transactionListener != null) {
            transactionListener.onTabTransaction(fragment, index);
        }
    }

    public int getCurrentStackIndex() {
        return currentIndex;
    }

    public boolean isRootFragment() {
        return stacks.get(currentIndex).size() <= 1;
    }

    private Fragment currentFragment() {
        List<Fragment> stack = stacks.get(currentIndex);
        return stack.get(stack.size() - 1);
    }

    /**
     * Attaches the current tab's top fragment, or adds its root the first time the tab shows.
     */
    private Fragment showTop(FragmentTransaction transaction) {
        if (stacks.get(currentIndex).isEmpty()) {
            Fragment root = rootFragmentListener.getRootFragment(currentIndex);
            add(transaction, root);
            return root;
        }
        transaction.attach(currentFragment());
        return currentFragment();
    }

    private void add(FragmentTransaction transaction, Fragment fragment) {
        transaction.add(containerId, fragment, "fragnav_" + currentIndex + "_" + tagCount++);
        stacks.get(currentIndex).add(fragment);
    }

    private void notifyFragment(Fragment fragment, TransactionType type) {
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, type);
        }
    }
}
