// Stand-in for Brightcove's ButtonState (not served by any registry): one state of a
// media-controller button; the project uses it only as a list element type.
package com.brightcove.player.mediacontroller.buttons;

public class ButtonState {
}
