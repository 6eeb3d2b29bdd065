package com.appyet.context;

/**
 * Follows the pages that the user moves between.
 */
public class PageController {

    public int pageChangeCount;

    public void onPageChanged() {
        pageChangeCount++;
    }
}
