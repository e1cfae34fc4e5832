package com.wellebex.hybrid.utils;

/** 3DES helper; the app sets the two key parts at start-up. */
public class Encrypt3Des {

    public static String sEncryptKey1;

    public static String sEncryptKey2;
}
