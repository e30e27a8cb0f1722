package com.zalmemex.tblock.tca.controller;

/**
 * An error handed to the app's listeners; null in the same place means success.
 */
public class ResultError {
    public String errorCode;
    public String errorMessage;

    @Override
    public String toString() {
        return errorCode + " : " + errorMessage;
    }
}
