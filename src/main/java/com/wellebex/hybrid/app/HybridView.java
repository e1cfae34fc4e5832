package com.wellebex.hybrid.app;

/**
 * A hybrid page view: its listener receives the messages sent to the page.
 */
public class HybridView {

    public interface IHybridViewListener {
        Object onMessage(String message, Object obj);
    }
}
