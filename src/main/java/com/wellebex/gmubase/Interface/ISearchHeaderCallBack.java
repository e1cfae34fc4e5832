package com.wellebex.gmubase.Interface;

/** Told when the header's search is run. */
public interface ISearchHeaderCallBack {

    String searchOnClick(String keywords);
}
