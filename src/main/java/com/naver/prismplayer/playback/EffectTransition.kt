/*
 * Runs an out-effect on the previous player and an in-effect on the next player together, driven
 * by a 50 ms main-thread timer. start records the start time and wraps each effect with its player
 * in an EffectState. It then applies progress 0 and feeds elapsed time until the longest duration
 * passes. applyElapsed fires the end callback once every state has completed. stop forces each
 * effect to its final progress and clears state, so start can run again.
 */
package com.naver.prismplayer.playback

import android.os.SystemClock
import com.naver.prismplayer.utils.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * [Transition.Effect]를 이용하여 Transition 을 실행한다.
 */
internal class EffectTransition(
    private val outEffect: Transition.Effect = Transition.noEffect(),
    private val inEffect: Transition.Effect = Transition.noEffect()
) : Transition {

    /**
     * [start] 함수가 호출된 시간
     * @see isStarted
     */
    private var startTime = 0L

    /**
     * Set in start and nulled just before it runs, so the end callback fires at most once per
     * start.
     */
    private var notifyTransitionEnd: Runnable? = null
    private val runningEffects = mutableListOf<EffectState>()
    private val disposables = CompositeDisposable()

    /**
     * 전환이 시작 되었는지 여부
     */
    private val isStarted: Boolean
        get() = startTime > 0L

    override fun start(prevPlayer: Player, nextPlayer: Player, onTransitionEnd: ((Player, Player) -> Unit)?) {
        if (isStarted) return
        startTime = SystemClock.elapsedRealtime()
        MainThread.post { }
        runningEffects.add(EffectState(outEffect, prevPlayer))
        runningEffects.add(EffectState(inEffect, nextPlayer))
        notifyTransitionEnd = Runnable { onTransitionEnd?.invoke(prevPlayer, nextPlayer) }
        // Applies progress 0 at once. An effect with duration 0 or less starts completed and is
        // never applied, so if both are like that the callback fires here.
        applyElapsed(0L)

        val scheduler = AndroidSchedulers.mainThread()
        // Ticks last for the longest duration: with out 300 ms and in 500 ms, ticks stop after 500
        // ms. Completion or disposal then passes Long.MAX_VALUE, pushing each unfinished effect to
        // progress 1.
        disposables += Observable.interval(INTERVAL, TimeUnit.MILLISECONDS, scheduler)
            // 가장 긴 Effect 의 duration 동안 진행한다.
            .take(runningEffects.map { it.effect.duration }.maxOrNull() ?: 0, TimeUnit.MILLISECONDS, scheduler)
            .doOnNext { applyElapsed(SystemClock.elapsedRealtime() - startTime) }
            .doOnComplete { applyElapsed(Long.MAX_VALUE) }
            .doOnDispose { applyElapsed(Long.MAX_VALUE) }
            .subscribe()
    }

    override fun stop() {
        if (!isStarted) return
        // Reset first so isStarted is false and a later start is accepted.
        startTime = 0L
        MainThread.post { }
        applyElapsed(Long.MAX_VALUE)
        runningEffects.clear()
        disposables.clear()
    }

    /**
     * 전환이 시작한 후의 경과 시간을 이용하여 각 Effect 의 효과를 보여준다.
     */
    private fun applyElapsed(elapsedTime: Long) {
        runningEffects.forEach {
            if (!it.isCompleted && it.applyProgress(elapsedTime)) {
                MainThread.post { }
            }
        }
        if (runningEffects.all { it.isCompleted }) {
            // 모든 효과가 완료되면 종료를 알린다.
            notifyTransitionEnd?.also {
                notifyTransitionEnd = null
                it.run()
            }
        }
    }

    private class EffectState(val effect: Transition.Effect, val player: Player) {
        private var completed = effect.duration <= 0L
        /**
         * -1 never equals a real progress, so the first applyProgress call always applies the
         * effect.
         */
        private var factor = -1f

        var isCompleted: Boolean
            get() = completed
            set(value) {
                completed = value
            }

        /**
         * 경과시간을 이용해서 [Transition.Effect.apply] 를 호출한다.
         * 이미 완료 된 경우는 다시 호출하지 않는다.
         *
         * @param elapsedTime 경과시간
         * @return 완료 여부
         */
        fun applyProgress(elapsedTime: Long): Boolean {
            if (completed) return true
            // Long.MAX_VALUE is the forced finish. Otherwise, with duration 400 and elapsed 100,
            // progress is 0.25.
            val progress = if (elapsedTime == Long.MAX_VALUE || elapsedTime >= effect.duration) {
                completed = true
                1f
            } else {
                elapsedTime / effect.duration.toFloat()
            }
            // Skips apply when the same progress repeats.
            if (progress != factor) {
                factor = progress
                effect.apply(player, progress)
            }
            return completed
        }
    }

    companion object {
        private const val INTERVAL = 50L
    }

}
