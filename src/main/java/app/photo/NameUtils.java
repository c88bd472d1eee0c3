package app.photo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class NameUtils {
    private static final AtomicInteger counter = new AtomicInteger();

    private NameUtils() {
    }

    /**
     * A part of a file name that no other call gives: the time and a running number.
     */
    public static String uniqueSuffix() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + counter.incrementAndGet();
    }
}
