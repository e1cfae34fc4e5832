package com.wellebex.imageacquisition.mutilimagechoose;

import java.util.ArrayList;

/** The current multi-selection of the album: the picked images' file paths, in picking order. */
public class Bimp {
    public static ArrayList<String> tempSelectPaths = new ArrayList<String>();
}
