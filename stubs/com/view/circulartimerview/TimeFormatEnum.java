// Stand-in for CircularTimerView's time unit (see CircularTimerView).
package com.view.circulartimerview;

public enum TimeFormatEnum {
    SECONDS;

    long toMillis(long time) {
        return time * 1000L;
    }
}
