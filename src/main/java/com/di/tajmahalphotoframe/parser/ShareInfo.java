package com.di.tajmahalphotoframe.parser;

public class ShareInfo {
    /** Put before the store link in every share. */
    public static String shareText = "Made with my photo frame app.";
}
