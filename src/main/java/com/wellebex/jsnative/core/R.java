package com.wellebex.jsnative.core;

public final class R {
}
