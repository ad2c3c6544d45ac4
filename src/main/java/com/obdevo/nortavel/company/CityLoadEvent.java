package com.obdevo.nortavel.company;

/**
 * Progress of the city data import: not finished means it has started; finished tells whether it
 * succeeded.
 */
public class CityLoadEvent {

    private final boolean finished;
    private final boolean success;

    public CityLoadEvent(boolean finished, boolean success) {
        this.finished = finished;
        this.success = success;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccess() {
        return success;
    }
}
