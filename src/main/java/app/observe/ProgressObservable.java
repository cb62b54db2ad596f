/*
 * Observable that also holds an integer percentage and a state code for observers to read.
 */
package app.observe;

import java.util.Observable;

public class ProgressObservable extends Observable {
    //进度条
    private int progress;
    //状态
    private int state = 0;

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }
    public void setProgress(float progress) {
        // Scales a 0–1 fraction to a percentage, truncating: 0.456 becomes 45.
        this.progress = (int)(progress*100);
    }
    public void setState(int state) {
        this.state = state;
    }
}
