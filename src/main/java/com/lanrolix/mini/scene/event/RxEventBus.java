package com.lanrolix.mini.scene.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's one event bus: MessageCenter posts EventMessages on it, from any thread, and every
 * subscriber of toObservable() receives each of them.
 */
public class RxEventBus {
    private static final RxEventBus INSTANCE = new RxEventBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
