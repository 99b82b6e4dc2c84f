/*
 * Turns Int or Long counts into Long rates using binary multiples: 1.Kbps is 1024, 2.Mbps is
 * 2097152.
 */
package com.naver.prismplayer.id3

inline val Int.Kbps: Long get() = toLong() shl 10
inline val Int.Mbps: Long get() = toLong() shl 20
inline val Int.Gbps: Long get() = toLong() shl 30
inline val Long.Kbps: Long get() = this shl 10
inline val Long.Mbps: Long get() = this shl 20
inline val Long.Gbps: Long get() = this shl 30
