/*
 * Empty class with no fields or methods.
 */
package com.telvolio.webapp.manage;

public class PushManage {
}
