/*
 * Abstract base for payment classes, sharing one protected jsCallback field with subclasses.
 */
package com.telvolio.paymentlibrary;

public abstract class BasePay {
    protected String jsCallback;
}
