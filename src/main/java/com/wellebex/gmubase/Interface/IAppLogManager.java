package com.wellebex.gmubase.Interface;

/** Uploads the hourly app logs the server asks for. */
public interface IAppLogManager {

    /** Fetches the server's log tasks and uploads the logs they cover. */
    void getLogTaskId();
}
