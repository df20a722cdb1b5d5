package com.di.tajmahalphotoframe.utility;

public class AppConstants {
    /** Folder under external storage where the editor saves the framed photos. */
    public static String saveFolderName = "PhotoFrame";
}
