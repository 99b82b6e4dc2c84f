/*
 * Holds the logging settings that can be changed at run time: flush interval, flush trigger size,
 * cache size and retention times. Each setting has fixed bounds, and there are further fixed
 * limits on item, attribute and batch sizes.
 */
package app.cyvevik.config

object LogConfig {
    /**
     * Returns min below the range, max above it, and input otherwise; e.g. clampInt(300, 50, 200)
     * gives 200 and clampInt(10, 50, 200) gives 50.
     */
    fun clampInt(input: Int, min: Int, max: Int) = if (input < min) min else if (min <= input && input <= max) input else max
    fun clampLong(input: Long, min: Long, max: Long) = if (input < min) min else if (min <= input && input <= max) input else max

    /**
     * Flush intervals are in milliseconds: 5000 to 30000, starting at the minimum.
     */
    const val MIN_FLUSH_INTERVAL = 5L * 1000L
    const val DEFAULT_FLUSH_INTERVAL = MIN_FLUSH_INTERVAL
    const val MAX_FLUSH_INTERVAL = 30L * 1000L
    var flushInterval = DEFAULT_FLUSH_INTERVAL

    const val MIN_FLUSH_TRIGGER_SIZE = 50
    const val DEFAULT_FLUSH_TRIGGER_SIZE = 100
    const val MAX_FLUSH_TRIGGER_SIZE = 200
    var flushTriggerSize = DEFAULT_FLUSH_TRIGGER_SIZE

    /**
     * Cache sizes are in bytes, from 10 MB to 30 MB, with a 16 MB default.
     */
    const val MIN_CACHE_SIZE = 1024L * /* KB */ 1024L * /* MB */ 10L
    const val DEFAULT_CACHE_SIZE = 1024L * /* KB */ 1024L * /* MB */ 16L
    const val MAX_CACHE_SIZE = 1024L * /* KB */ 1024L * /* MB */ 30L
    var cacheSize = DEFAULT_CACHE_SIZE

    // Retention periods in ms
    private const val DEFAULT_CRASH_LOG_EXPIRATION_TIME = 70L * 60L * 60L * 1000L
    /**
     * Normal logs expire after 86,400,000 ms (one day), and crash logs after 70 hours.
     */
    private const val DEFAULT_NORMAL_LOG_EXPIRATION_TIME = 1L * 24L * 60L * 60L * 1000L
    const val ITEM_MSG_SIZE = 500 /* 500KB */ * 1024
    const val ITEM_LOG_SIZE = 512 /* 512KB */ * 1024

    var crashLogExpirationTime: Long = DEFAULT_CRASH_LOG_EXPIRATION_TIME
    var normalLogExpirationTime: Long = DEFAULT_NORMAL_LOG_EXPIRATION_TIME
    
    const val ATTR_KEY_SIZE = 64
    const val ATTR_VALUE_SIZE = 30 * 1024
    const val ATTR_MAX_COUNT = 20

    /**
     * Declared as Long, unlike the Int item limits above; 524,288 bytes.
     */
    const val BATCH_READ_LOG_SIZE = 512 /* 512KB */ * 1024L
}
