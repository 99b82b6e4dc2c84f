package com.naver.prismplayer.ui.preview

import android.graphics.Bitmap
import android.graphics.RectF
import com.naver.prismplayer.Media
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

abstract class SeekPreviewController {
    protected val picasso: Picasso = Picasso.get()
    protected var requestTargets = CopyOnWriteArrayList<Target>()

    private val disposable = CompositeDisposable()
    /**
     * Whole seconds per interval. With intervalMillis 5000 this gives 5, so ticks come every 200 /
     * 5 = 40 ms and the position moves 200 ms per tick, five times real time. 1500 truncates to 1,
     * and an interval under a second counts as 1.
     */
    private val speedFactor: Long
        get() = (intervalMillis / 1000).coerceAtLeast(1)

    var media: Media? = null
    var eventListener: Listener? = null
    var loaded = false
    var isPlaying = false
        private set

    abstract var position: Long
    abstract var contentDuration: Long
    abstract var intervalMillis: Long

    open fun startPositionTimer(media: Media?) {
        // Clearing first keeps a single timer alive across restarts.
        disposable.clear()
        // Ticks faster as the interval grows; each tick advances the position by a fixed step
        disposable.add(Observable.interval(POSITION_INTERVAL / speedFactor, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (loaded && isPlaying) {
                        // Clamped to contentDuration. Playing stops there, so onComplete fires once.
                        position = (position + POSITION_INTERVAL).coerceAtMost(contentDuration)
                        if (position == contentDuration) {
                            isPlaying = false
                            eventListener?.onComplete()
                        }
                    }
                })
    }

    open fun reset() {
        // Stops the timer and drops the listener; media and loaded keep their values.
        disposable.clear()
        eventListener = null
        isPlaying = false
        requestTargets.forEach { Picasso.get().cancelRequest(it) }
        requestTargets.clear()
    }

    fun play() {
        isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    interface Listener {

        fun onError(error: Exception?)

        fun onComplete()

        fun onRectUpdated(rectF: RectF, isInitial: Boolean)

        fun onBitmapLoaded(bitmap: Bitmap?, isSprite: Boolean)
    }

    companion object {
        internal const val DEFAULT_POSITION_INTERVAL = 1000L

        private const val POSITION_INTERVAL = 200L
    }
}
