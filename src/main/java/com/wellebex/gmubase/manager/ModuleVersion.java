package com.wellebex.gmubase.manager;

/**
 * Version of the framework modules, reported as fwVersion by the log collector.
 */
public class ModuleVersion {
    public static String version = "1.0.0";
}
