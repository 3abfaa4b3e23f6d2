package com.telvolio.webapp.presenter;

/**
 * presenter基类
 */
public abstract class BasePresenter {
}
