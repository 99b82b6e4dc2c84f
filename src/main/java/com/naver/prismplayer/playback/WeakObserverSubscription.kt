/*
 * Removes an observer from a list when its Subscription is cancelled, holding both only weakly so
 * the handle keeps neither alive.
 */
package com.naver.prismplayer.playback

import com.naver.prismplayer.id3.Subscription
import java.lang.ref.WeakReference

/**
 * [subscriptions]와 observer를 약한 참조로 보관하고,
 * [cancel] 시 [subscriptions]에서 observer를 제거합니다.
 */
internal class WeakObserverSubscription(
    subscriptions: MutableList<PlaybackObserver>,
    observer: PlaybackObserver,
) : Subscription {

    private val subscriptionsRef = WeakReference(subscriptions)
    private val observerRef = WeakReference(observer)

    override fun cancel() {
        // A cleared or collected observer makes cancel return at once, so calling it again does
        // nothing.
        val observer = observerRef.get() ?: return
        subscriptionsRef.get()?.remove(observer)
        observerRef.clear()
        subscriptionsRef.clear()
    }
}
