package com.veldalia.sostriggermgr;

import java.util.Objects;

/**
 * Mutable pair of pre-alert delays. equals and hashCode use both fields, so a setter call changes
 * the hash; don't mutate an instance while it is a map key or set element.
 */
public class PreAlertTimes {

    // Time after which a panic alert will be triggered.
    private int preAlertTime;

    // Time after which a panic alert will be triggered, when we are in monitoring mode.
    private int monitoringPreAlertTime;

    /**
     * @param preAlertTime the time length after which a panic alert will be triggered
     * @param monitoringPreAlertTime the time length after which a panic alert will be triggered, when we are in monitoring mode.
     */
    public PreAlertTimes(int preAlertTime, int monitoringPreAlertTime) {
        this.preAlertTime = preAlertTime;
        this.monitoringPreAlertTime = monitoringPreAlertTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PreAlertTimes that = (PreAlertTimes) obj;
        return preAlertTime == that.preAlertTime && monitoringPreAlertTime == that.monitoringPreAlertTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(preAlertTime, monitoringPreAlertTime);
    }

    /**
     * @return the monitoring pre-alert time
     */
    public int monitoringPreAlertTime() {
        return monitoringPreAlertTime;
    }

    /**
     * @return the pre-alert time
     */
    public int preAlertTime() {
        return preAlertTime;
    }

    // SETTERS

    /**
     * Set the time length after which a panic alert will be triggered, when we are in monitoring mode.
     * @param seconds the new monitoring pre-alert time
     */
    public void setMonitoringPreAlertTime(int seconds) {
        // Stored as given with no range check; zero or negative values are kept.
        monitoringPreAlertTime = seconds;
    }

    /**
     * Set a new value for the pre-alert time.
     *
     * @param seconds the new pre-alert time
     */
    public void setPreAlertTime(int seconds) {
        // Stored as given with no range check; zero or negative values are kept.
        preAlertTime = seconds;
    }

    @Override
    public String toString() {
        return "PreAlertTimes{" +
                "preAlertTime=" + preAlertTime +
                ", monitoringPreAlertTime=" + monitoringPreAlertTime +
                '}';
    }
}
