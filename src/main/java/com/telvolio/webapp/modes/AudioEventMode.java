/*
 * Immutable event holding an audio command string, set once in the constructor.
 */
package com.telvolio.webapp.modes;

/**
 * 音频播放事件: 1 播放, 2 暂停, 3 停止
 */
public class AudioEventMode {

    private String operator;

    public AudioEventMode(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
