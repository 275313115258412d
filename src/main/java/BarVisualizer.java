/*
 * Animates 21 vertical bars, each with a peak marker that falls back down, for a spectrum-style
 * display. Callers advance the animation with step, render it with drawBars and switch modes with
 * setActive. All three share the per-bar heights, fallSpeed and peaked arrays. While active, bars
 * jump to random heights and their markers fall back with growing speed; while inactive only the
 * markers fall, until they rest at zero. Heights are pixels above the baseline, and the fixed
 * tables are halved on screens narrower than 200.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Bar visualizer peaks component
public final class BarVisualizer {
    private int width;
    private int[] targetHeights;
    private int[] minHeights;
    private int barWidth = 2;
    /**
     * Pixels the peak marker drops on the next step; it grows by 3 per active step and by 6 per
     * inactive step, and is zeroed whenever a bar jumps.
     */
    private int[] fallSpeed;
    /**
     * Per bar, index 0 is the peak marker height and index 1 is the filled bar height.
     */
    private int[][] heights;
    /**
     * True for a bar that jumped on the last active step, which forces it to fall on the following
     * one.
     */
    private boolean[] peaked;
    private Random random;
    private boolean active;
    private int delayCounter;
    private int frameCounter;
    private int scale;
    private boolean hidden;
    private int speed = 1;

    public BarVisualizer(int width, int height) {
        this.targetHeights = new int[]{70, 60, 55, 50, 45, 40, 30, 25, 20, 20, 23, 25, 27, 30, 35, 35, 30, 25, 23, 20, 20};
        this.minHeights = new int[]{15, 13, 13, 11, 11, 10, 8, 6, 4, 4, 5, 7, 9, 10, 12, 12, 10, 9, 7, 5, 5};
        this.barWidth = 2;
        this.fallSpeed = new int[21];
        this.heights = new int[21][2];
        this.peaked = new boolean[21];
        this.active = false;
        this.delayCounter = 0;
        this.hidden = false;
        this.width = width;
        if (this.width < 200) {
            this.scale = 2;
        } else {
            this.scale = 1;
        }

        // Fits 21 bars, each with a 2-pixel gap after it, into the width less a margin; for
        // example width 176 gives 166 / 21 - 1 = 6 pixels per bar, with scale 2 because 176 is
        // under 200.
        this.barWidth = (this.width - 10) / 21 - 1;
        this.random = new Random(System.currentTimeMillis());
    }

    public final void resetHeights() {
        for(int i = 0; i < 21; ++i) {
            this.heights[i][0] = this.heights[i][1] = this.targetHeights[i] / this.scale;
        }

    }

    /**
     * Draws each bar's 2-pixel marker just above its peak height on every call, but draws the
     * filled bar only while active; bars start at x 6 and sit barWidth + 2 apart.
     */
    protected final void drawBars(Graphics graphics, int x, int baseline) {
        for (int i = 0; i < 21; ++i) {
            if (this.active) {
                graphics.setColor(16777215);
                graphics.fillRect(6 + i * (barWidth + 2), baseline - this.heights[i][1], barWidth, this.heights[i][1]);
            }
            graphics.setColor(13421772);
            graphics.fillRect(6 + i * (barWidth + 2), baseline - this.heights[i][0] - 2, barWidth, 2);
        }
    }

    public final void step() {
        // Runs the animation only on every second call: the counter is 0 on the first call, so
        // calls 1, 3, 5 and so on return at once.
        if (this.frameCounter++ % 2 != 1) { return; }

        int fallingBars;
        int dropLevel;
        int i;
        if (this.active) {
            for (i = 0; i < 21; ++i) {
                // A bar that did not jump on the last step jumps with a one-in-two chance, since
                // randomBetween(..., 2, 0) yields 0 or 1. The new height lies between the marker
                // and the table height; for example marker 20 and target 70 / 2 = 35 give 20 to
                // 34.
                if (!this.peaked[i] && randomBetween(this.random, 2, 0) == 1) {
                    this.heights[i][1] = randomBetween(this.random, this.targetHeights[i] / this.scale, this.heights[i][0]);
                    this.heights[i][0] = this.heights[i][1];
                    this.fallSpeed[i] = 0;
                    this.peaked[i] = true;
                } else {
                    // Otherwise the bar drops to a random height between its floor and the marker,
                    // and the marker falls by its speed but never below the bar.
                    this.heights[i][1] = randomBetween(this.random, this.heights[i][0], this.minHeights[i] / this.scale);
                    this.heights[i][0] = Math.max(this.heights[i][1], this.heights[i][0] - this.fallSpeed[i]);
                    this.fallSpeed[i] += 3;
                    this.peaked[i] = false;
                }
            }

            fallingBars = 0;
            for (i = 0; i < 21; ++i) {
                if (!this.peaked[i]) { ++fallingBars; }
            }

            // With more than 10 bars falling, one call in 19 (values 1 to 19) resets every bar to
            // its table height, or 10 pixels lower when dropLevel is 1, and returns.
            if (fallingBars > 10 && randomBetween(this.random, 20, 1) == 8) {
                dropLevel = randomBetween(this.random, 2, 0);
                for (i = 0; i < 21; ++i) {
                    this.heights[i][0] = this.targetHeights[i] / this.scale - dropLevel * 10;
                    this.fallSpeed[i] = 0;
                    this.heights[i][1] = randomBetween(this.random, this.heights[i][0], this.minHeights[i] / this.scale);
                    this.peaked[i] = true;
                }
                return;
            }
        } else {
            // Inactive: let the peak markers fall with increasing speed
            for (i = 0; i < 21; ++i) {
                // Clamped at 0 so the marker settles on the baseline.
                this.heights[i][0] = Math.max(0, this.heights[i][0] - this.fallSpeed[i]);
                this.fallSpeed[i] += 6;
            }
        }

    }

    private static int randomBetween(Random random, int max, int min) {
        // Yields min up to max - 1; the unsigned shift keeps the operand non-negative, and
        // Math.max(1, ...) makes the result min, instead of dividing by zero, when max is not
        // above min.
        return min + (random.nextInt() >>> 1) % Math.max(1, max - min);
    }

    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }

        // Zeroing the speeds makes the inactive fall start from rest; activating instead snaps
        // both heights to the full table values.
        if (!active) {
            this.active = false;

            for (int i = 0; i < 21; ++i) {
                this.fallSpeed[i] = 0;
            }
        } else {
            this.active = true;
            this.resetHeights();
        }

    }
}
