/*
 * Tracks asynchronous requests by string tag, so a presenter can skip a request while the same one
 * is still running or was admitted too recently, and disposes of their RxJava subscriptions when
 * the view goes away. Each tag maps to a record that holds a CompositeDisposable, an optional
 * policy and the start time of the last admitted request. The caller first calls startRequest.
 * Only when it returns true does the caller subscribe and register the subscription through
 * addDisposable, then call finishRequest when the work ends. The view is held weakly, and
 * detachView disposes every tag's subscriptions and forgets all records.
 */
package com.lanrolix.mini.common.helper;

import android.text.TextUtils;

import com.lanrolix.opengl.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PresenterHelper<V> {
    /**
     * Handed to subclasses together with the view in attachView; this class only assigns it and
     * never reads it.
     */
    protected ViewStateHelper viewState;
    private WeakReference<V> viewRef;
    /**
     * One record per tag, created lazily by ensureRecord and removed only when detachView clears
     * the whole map.
     */
    private HashMap<String, RequestRecord> requests = new HashMap<>();

    /**
     * Per-request settings; an intervalMillis of zero or less turns off the minimum gap between
     * admitted requests.
     */
    public static class RequestPolicy {
        private boolean enabled = true;
        private boolean blockWhenRunning = false;
        private long intervalMillis;

        public long getIntervalMillis() {
            return intervalMillis;
        }

        /**
         * Reports blockWhenRunning only while the policy is enabled, so a disabled policy never
         * blocks.
         */
        public boolean isBlocking() {
            if (enabled) {
                return blockWhenRunning;
            }
            return false;
        }

        public void setBlockWhenRunning(boolean blockWhenRunning) {
            this.blockWhenRunning = blockWhenRunning;
        }

    }

    public void attachView(V view, ViewStateHelper viewState) {
        // A weak reference keeps the helper from holding the view alive, so getView can return
        // null once the view has been collected.
        viewRef = new WeakReference(view);
        this.viewState = viewState;
    }

    public V getView() {
        if (viewRef == null) {
            return null;
        }
        return viewRef.get();
    }

    /**
     * Checks if a view is attached to this presenter.
     */
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /*
     * Detaches a view and eventually cancels the subscriptions.
     */
    public void detachView() {

        Iterator<HashMap.Entry<String, RequestRecord>> iter = requests.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry entry = iter.next();
            RequestRecord record = (RequestRecord) entry.getValue();
            io.reactivex.disposables.CompositeDisposable disposable = record.getDisposable();
            // A tag emptied by finishRequest holds a null composite until ensureRecord supplies a
            // new one, hence the check.
            if (disposable != null) {
                disposable.dispose();
            }
        }
        // Clearing the map also drops each tag's policy and start time, so the next startRequest
        // for any tag begins fresh.
        requests.clear();

        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    private class RequestRecord {
        private io.reactivex.disposables.CompositeDisposable disposable;

        private RequestPolicy policy;
        /**
         * Milliseconds derived from System.nanoTime at the last admitted request; 0 means no
         * request has been admitted yet.
         */
        private long startTime;

        public io.reactivex.disposables.CompositeDisposable getDisposable() {
            return disposable;
        }

        public void setDisposable(io.reactivex.disposables.CompositeDisposable disposable) {
            this.disposable = disposable;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setPolicy(RequestPolicy policy) {
            this.policy = policy;
        }

        /**
         * True while less than the policy's interval has passed since the last admitted request.
         * Example: with interval 1000 and startTime 5000, it returns true at 5400 (elapsed 400)
         * and false at 6200 (elapsed 1200).
         */
        public boolean isWithinInterval() {
            if (policy != null) {
                long interval = policy.getIntervalMillis();
                if (interval > 0) {
                    // nanoTime is monotonic, so changes to the wall clock do not affect the
                    // elapsed time.
                    long now = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
                    long elapsed = now - startTime;
                    Logger.logDebug("PresenterHelp isRunning intervel " + elapsed + "now" + now + "startTime" + startTime);
                    if (startTime!=0&& elapsed < interval) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns true when the caller may start the request for this tag, and in that case isRunning
     * has already stamped its start time. The policy is stored before the check, so it replaces
     * any earlier policy for the tag.
     */
    public boolean startRequest(String tag, RequestPolicy policy) {
        getRecord(tag).setPolicy(policy);
        return requestSimple(tag);
    }

    /**
     * Simply skip this request when the same request is running
     */
    private boolean requestSimple(String tag) {
        // A null or empty tag is rejected here, after startRequest has already created a record
        // for it.
        if (TextUtils.isEmpty(tag)) {
            throw new RuntimeException("requestSimple para error");
        }
        if (isRunning(tag)) {
            Logger.logDebug("PresenterHelp isRunning" + tag);
            return false;
        }
        return true;
    }

    /**
     * clear disposes every subscription still held and empties the composite. Nulling it lets
     * ensureRecord supply a fresh one, so isRunning sees the tag as idle again apart from any
     * interval.
     */
    protected void finishRequest(String tag) {
        Logger.logDebug("PresenterHelp doFinally" + tag);
        RequestRecord record = getRecord(tag);
        if (record != null) {
            record.getDisposable().clear();
            record.setDisposable(null);
        }
    }


    /**
     * 添加订阅记录
     */
    protected void addDisposable(String tag, Object disposable) {
        // Objects that are not RxJava Disposables are ignored, but the tag's record is still
        // created by getDisposable.
        if (disposable != null) {
            io.reactivex.disposables.CompositeDisposable ds = getDisposable(tag);
            if (disposable instanceof io.reactivex.disposables.Disposable) {
                ds.add((io.reactivex.disposables.Disposable) disposable);
            }
        }
    }

    /**
     * Guarantees the tag has a record with a non-null composite, creating either one as needed;
     * getRecord and getDisposable depend on this.
     */
    private void ensureRecord(String tag) {
        RequestRecord record = requests.get(tag);
        if (record == null) {
            record = new RequestRecord();
            record.setDisposable(new io.reactivex.disposables.CompositeDisposable());
            requests.put(tag, record);
        } else {
            io.reactivex.disposables.CompositeDisposable composite = record.getDisposable();
            if (composite == null) {
                record.setDisposable(new io.reactivex.disposables.CompositeDisposable());
            }
        }
    }

    /**
     * A tag counts as running while its composite holds any subscription or its policy interval
     * has not yet passed. When it is not running, the current time becomes the new start, so each
     * admitted call restarts the interval window.
     */
    private boolean isRunning(String tag) {

        RequestRecord record = getRecord(tag);
        io.reactivex.disposables.CompositeDisposable composite = record.getDisposable();
        if (composite == null) {
            Logger.logDebug("PresenterHelp isRunning null " + tag);
        } else {
            Logger.logDebug("PresenterHelp isRunning size " + composite.size());
        }

        boolean isRunning = ((composite != null && composite.size() > 0) || record.isWithinInterval());
        if (!isRunning) {
            record.setStartTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime()));
        }
        return isRunning;
    }


    private RequestRecord getRecord(String tag) {
        ensureRecord(tag);
        return requests.get(tag);
    }

    private io.reactivex.disposables.CompositeDisposable getDisposable(String tag) {
        ensureRecord(tag);
        RequestRecord record = requests.get(tag);
        if (record != null) {
            return record.getDisposable();
        }
        return null;
    }

}
