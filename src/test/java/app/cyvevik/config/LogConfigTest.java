/*
 * Checks that the clamp helpers pin values to their bounds and leave in-range values alone, and
 * that the bandwidth helpers multiply by powers of 1024 and return long results.
 */
package app.cyvevik.config;

import static org.junit.Assert.assertEquals;

import com.naver.prismplayer.id3.BandwidthKtKt;

import org.junit.Test;

public class LogConfigTest {

    @Test
    public void clampsKeepValuesBetweenMinAndMax() {
        assertEquals(50, LogConfig.INSTANCE.clampInt(10, 50, 200));
        assertEquals(120, LogConfig.INSTANCE.clampInt(120, 50, 200));
        assertEquals(200, LogConfig.INSTANCE.clampInt(250, 50, 200));
        // 1000 must clamp up to the minimum flush interval, and 60000 below must clamp down to the
        // maximum.
        assertEquals(LogConfig.MIN_FLUSH_INTERVAL, LogConfig.INSTANCE.clampLong(1000L, LogConfig.MIN_FLUSH_INTERVAL, LogConfig.MAX_FLUSH_INTERVAL));
        assertEquals(LogConfig.MAX_FLUSH_INTERVAL, LogConfig.INSTANCE.clampLong(60000L, LogConfig.MIN_FLUSH_INTERVAL, LogConfig.MAX_FLUSH_INTERVAL));
    }

    @Test
    public void bandwidthUnitsAreBinaryAndDoNotOverflow() {
        assertEquals(1024L, BandwidthKtKt.getKbps(1));
        assertEquals(3L * 1024 * 1024, BandwidthKtKt.getMbps(3));
        // 4 × 1024³ is 4,294,967,296, above Integer.MAX_VALUE, so this only holds if the product
        // is computed as a long.
        assertEquals(4294967296L, BandwidthKtKt.getGbps(4));
        assertEquals(2L * 1024 * 1024 * 1024, BandwidthKtKt.getGbps(2L));
    }
}
