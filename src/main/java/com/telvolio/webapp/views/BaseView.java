/*
 * Contract letting a view receive an error message with its request tag.
 */
package com.telvolio.webapp.views;

public interface BaseView {
	public void error(String message,Object requestTag);
}
