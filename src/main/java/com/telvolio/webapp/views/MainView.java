/*
 * View contract that adds a callback receiving the main screen's initial data.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.InitDataMode;

public interface MainView extends BaseView {
	public void initMainDatas(InitDataMode mode);
}
