package com.di.tajmahalphotoframe;

/**
 * Told when a touch elsewhere in the editor should take the active sticker out of edit.
 */
public interface DeselectListener {
    void onDeselect();
}
