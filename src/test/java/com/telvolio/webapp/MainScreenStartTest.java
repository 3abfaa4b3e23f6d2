/*
 * Starts MainActivity through AppDriver and checks the first screen: four tabs, the first tab's
 * fragment tagged "tab0", and the browser on the default start URL.
 */
package com.telvolio.webapp;

import android.widget.TabWidget;

import com.telvolio.webapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void startsToMainScreenWithOneTabPerBottomItemAndDefaultUrl() {
        MainActivity activity = AppDriver.startMain();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("tab0", AppDriver.fragment(activity).getTag());
        assertEquals("https://m.example.com/", AppDriver.browser(activity).getUrl());
    }
}
