package com.galritra.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus between screens: what is sent goes to every subscriber of toObservable() at that
 * time.
 */
public class RxBus {

	private static volatile RxBus defaultInstance;

	private final Subject<Object, Object> bus;

	public RxBus() {
		bus = new SerializedSubject<Object, Object>(PublishSubject.create());
	}

	public static RxBus getDefault() {
		if (defaultInstance == null) {
			synchronized (RxBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new RxBus();
				}
			}
		}
		return defaultInstance;
	}

	public void send(Object o) {
		bus.onNext(o);
	}

	public Observable<Object> toObservable() {
		return bus;
	}
}
