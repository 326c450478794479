/*
 * Measures wall-clock time in seconds from construction.
 */
package sk.miderex.it.checkbill.util;

public class StopWatch {

    private long startTime;

    public StopWatch() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Divides milliseconds by 1000, so 1500 ms gives 1.5; each call measures from construction,
     * with no reset.
     */
    public double getElapsedTime() {
        long endTime = System.currentTimeMillis();
        return (endTime - startTime ) / 1000d;
    }
}
