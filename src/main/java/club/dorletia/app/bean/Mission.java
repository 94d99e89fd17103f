package club.dorletia.app.bean;

import java.io.Serializable;

/**
 * One task inside a MISSION notice: text, reward text and status (0 to do, 1 reward ready,
 * 2 reward received). id picks the screen that does the task (2 profile, 3 video).
 */
public class Mission implements Serializable {
    int id;
    String mission;
    String reward;
    int status;

    public int getId() {
        return id;
    }

    public String getMission() {
        return mission;
    }

    public String getReward() {
        return reward;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
