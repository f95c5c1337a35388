package com.elnoren.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-up steps DroidApplication runs once, got through RoboGuice;
 * an application adds its steps in DroidApplication.configSetupTask.
 */
public class SetupTask {

    private final List<Runnable> steps = new ArrayList<Runnable>();

    public void addStep(Runnable step) {
        steps.add(step);
    }

    public void setup() {
        for (Runnable step : steps) {
            step.run();
        }
    }
}
