package com.naver.prismplayer.playback.audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

import m.d.a.c.y4.s_2

/**
 * [AudioProcessor]의 기반 구현입니다.
 *
 * - 내부 출력 버퍼를 관리하고 필요한 경우 버퍼를 새로 할당합니다.
 */
abstract class BaseAudioProcessor : AudioProcessor {

    @Volatile
    protected var bypassQueueInput = false

    /** 재사용되는 버퍼 */
    protected var buffer: ByteBuffer = s_2.a_4

    /** 출력 버퍼 */
    protected var outputBuffer: ByteBuffer = s_2.a_4

    override fun setBypass(bypass: Boolean) {
        bypassQueueInput = bypass
    }

    /**
     * 최소 [count] 크기의 출력 버퍼를 준비해 반환합니다.
     *
     * @param count 필요한 버퍼 크기
     */
    protected fun resizeOutputBuffer(count: Int): ByteBuffer {
        if (buffer.capacity() < count) {
            buffer = ByteBuffer.allocateDirect(count).order(ByteOrder.nativeOrder())
        } else {
            buffer.clear()
        }
        outputBuffer = buffer
        return outputBuffer
    }

    override fun consumeOutput(): ByteBuffer {
        val output = outputBuffer
        // The buffer is handed out only once; a later call before new output returns s_2.a_4.
        outputBuffer = s_2.a_4
        return output
    }

    /**
     * 입력 버퍼의 남은 데이터를 출력 버퍼로 복사합니다.
     */
    protected fun queueInput(buffer: ByteBuffer) {
        val remaining = buffer.remaining()
        if (remaining == 0) return
        // Flips after put so the copied bytes are read from position zero; the input's position
        // ends at its limit.
        resizeOutputBuffer(remaining).put(buffer).flip()
    }
}
