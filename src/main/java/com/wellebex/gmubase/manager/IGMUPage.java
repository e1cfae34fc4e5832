package com.wellebex.gmubase.manager;

import java.util.Map;

/**
 * A page opened as a GMU.
 */
public interface IGMUPage {

    void hideGmu();

    void closeGmu();

    Map<String, String> outputParams();
}
