// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members
// GameScreen calls. DirectUtils hands the drawing on to MIDP 2.0's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Manipulation that mirrors the image left to right. */
    int FLIP_HORIZONTAL = 1;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
