// Stand-in for CircularTimerView's listener (see CircularTimerView).
package com.view.circulartimerview;

public interface CircularTimerListener {
    String updateDataOnTick(long remainingTimeInMs);

    void onTimerFinished();
}
