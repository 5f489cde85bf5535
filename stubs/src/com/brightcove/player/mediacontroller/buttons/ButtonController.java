// Stand-in for Brightcove's ButtonController (not served by any registry): what
// DefaultControllerRegistry reads from a media-controller button.
package com.brightcove.player.mediacontroller.buttons;

import android.widget.Button;

import java.util.List;

public interface ButtonController {

    int getId();

    Button getButton();

    int getManagedState();

    List<ButtonState> getStateList();
}
